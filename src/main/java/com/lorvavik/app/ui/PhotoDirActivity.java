package com.lorvavik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.lorvavik.app.R;
import com.lorvavik.app.adapter.PhotoDirImageClickAdapter;
import com.lorvavik.app.common.UIHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the pictures of the device's pictures folder; the chosen one is clipped as the new face.
 */
public class PhotoDirActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dir);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		List<String> names = new ArrayList<String>();
		String[] files = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				String n = name.toLowerCase();
				return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
			}
		});
		if (files != null) names.addAll(Arrays.asList(files));
		// The selection list is static in the adapter; a new choice starts empty.
		PhotoDirImageClickAdapter.mSelectedImage.clear();
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		grid.setAdapter(new PhotoDirImageClickAdapter(this, names, R.layout.photo_dir_item, dir.getAbsolutePath(), true));

		findViewById(R.id.photo_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showInfoActivity(PhotoDirActivity.this);
				finish();
			}
		});
		findViewById(R.id.photo_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> selected = PhotoDirImageClickAdapter.mSelectedImage;
				if (selected.isEmpty()) {
					UIHelper.ToastMessage(PhotoDirActivity.this, "请选择一张图片");
					return;
				}
				// The last picture tapped is the one clipped.
				Intent intent = new Intent(PhotoDirActivity.this, ClipImgActivity.class);
				intent.putExtra("address", selected.get(selected.size() - 1));
				startActivity(intent);
				finish();
			}
		});
	}
}
