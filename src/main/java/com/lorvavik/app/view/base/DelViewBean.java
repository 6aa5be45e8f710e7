/*
 * Pairs a slide-to-delete row view with the news model it shows.
 */
package com.lorvavik.app.view.base;

import com.lorvavik.app.model.NewsModle;

public class DelViewBean {
      public SlideDelItemView slideView;  
      public NewsModle model;
      
}
