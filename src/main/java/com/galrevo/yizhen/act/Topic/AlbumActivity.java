/*
 * Picks local images for a post. onCreate works out how many more images fit, loads the MediaStore
 * list and wires taps to toggle. The selected list is kept in tap order, and it is written to the
 * shared Bimp.drr only when Done is pressed. Images already in Bimp.drr are left out of the grid,
 * so each path can be added only once across visits.
 */
package com.galrevo.yizhen.act.Topic;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.ImageItem;
import com.galrevo.yizhen.tools.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机里的图片（MediaStore，新的在前），最多勾选 "amount" 张
 * （减去 Bimp.drr 里已经选了的）。点“完成”把选中的路径加到 Bimp.drr 后关闭，
 * 打开本页的界面在 onStart/onRestart 里读取 Bimp.drr。返回则什么都不加。
 */
public class AlbumActivity extends myBaseActivity implements View.OnClickListener {

	/**
	 * Every image shown in the grid, newest first.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Picked images in tap order. Done appends them to Bimp.drr in this order.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * How many more images may be picked; never negative.
	 */
	private int amount;
	private GridView gv_album;
	private TextView tv_done;
	private TextView tv_empty;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// 还能再选的张数
		amount = getIntent().getIntExtra("amount", 1) - Bimp.drr.size();
		// When Bimp.drr already holds more than the extra allows, the count is clamped at 0 and
		// toggle refuses every pick.
		if (amount < 0) {
			amount = 0;
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		gv_album = (GridView) findViewById(R.id.gv_album);

		loadImages();
		adapter = new AlbumAdapter(this);
		gv_album.setAdapter(adapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
			}
		});
		// The empty hint is shown only when the query found nothing usable.
		tv_empty.setVisibility(images.size() == 0 ? View.VISIBLE : View.GONE);
		updateDone();
	}

	/** 查询手机里的图片，去掉不存在的文件和已经选过的 */
	private void loadImages() {
		images.clear();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			// The query can return null. The list then stays empty, and finally still runs.
			if (cursor == null) {
				return;
			}
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				// getColumnIndex returns -1 for a missing column; the path is then null and the
				// row is skipped below.
				String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
				// Skips empty paths and files that no longer exist but are still indexed. Also
				// skips paths already in Bimp.drr, so they cannot be added twice.
				if (TextUtils.isEmpty(path) || !new File(path).isFile() || Bimp.drr.contains(path)) {
					continue;
				}
				ImageItem item = new ImageItem();
				// imageId is null when the _ID column is missing.
				item.imageId = idIndex < 0 ? null : cursor.getString(idIndex);
				item.imagePath = path;
				// The full file doubles as its own thumbnail; Glide scales it down for the grid.
				item.thumbnailPath = path;
				images.add(item);
			}
		} catch (RuntimeException e) {
			Log.e("AlbumActivity", "读取相册失败", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void toggle(ImageItem item) {
		// Unticking is always allowed. Ticking is allowed only while fewer than amount images are
		// picked; with amount 0, every tap shows the limit toast.
		if (item.isSelected) {
			item.isSelected = false;
			selected.remove(item);
		} else {
			if (selected.size() >= amount) {
				Toast.makeText(this, "最多只能选择" + amount + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			selected.add(item);
		}
		// Redraws the grid so the check marks match isSelected.
		adapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		tv_done.setText("完成(" + selected.size() + "/" + amount + ")");
		// Done is disabled while nothing is picked, so it cannot add an empty selection.
		tv_done.setEnabled(selected.size() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back leaves Bimp.drr exactly as it was.
			finish();
			break;
		case R.id.tv_done:
			for (ImageItem item : selected) {
				Bimp.drr.add(item.imagePath);
			}
			finish();
			break;
		default:
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {
		private Context mContext;

		AlbumAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_album_grid, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItem item = images.get(position);
			Glide.with(mContext).load(new File(item.thumbnailPath))
					.centerCrop()
					.placeholder(R.drawable.thumbnails_load)
					.error(R.drawable.thumbnails_failure)
					.into(holder.iv_image);
			// Rows are reused, so the check mark is set on every call, not only when inflating.
			holder.iv_check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_image;
			ImageView iv_check;
		}
	}
}
