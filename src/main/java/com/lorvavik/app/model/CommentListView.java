/*
 * Groups one comment with the reply list and the refer list around it; a list stays null when
 * nothing sets it.
 */
package com.lorvavik.app.model;

import java.util.List;

/**
 * 评论列表的一行：评论本身、它引用的评论（回复）与引用它的评论
 */
public class CommentListView {
    private CommentModel subject;
    private List<CommentModel> replyList;
    private List<CommentModel> referList;

    public CommentModel getSubject() {
        return subject;
    }

    public void setSubject(CommentModel subject) {
        this.subject = subject;
    }

    public List<CommentModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentModel> replyList) {
        this.replyList = replyList;
    }

    public List<CommentModel> getReferList() {
        return referList;
    }
}
