/*
 * Lists an official document's attachments and opens the one tapped. setListState hands attachment
 * records to the inner adapter, which fills each row with the name, the size label and an icon
 * chosen by type. A tap builds a FoldersResp for that row and looks for a file with the derived
 * name in the received-files directory. If the file is there it is opened on the device; if not,
 * the record goes to OpenOfficalDocFileService by intent. The adapter and list are wired during
 * construction, so setListState works straight after the view is built.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.officedoc.OfficialDocDetail;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.OpenFileUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.bussiness.FileManager;
import com.zenvotra.eschool.ui.officialdoc.OpenOfficalDocFileService;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class OfficialDocFileView extends RelativeLayout {

	/**
	 * Holds the rows as shown, and the click handler reads records back from it by position, so
	 * its order must match the list.
	 */
	private StateDataAdapter madapter;

	private MyListView stateList;

	public OfficialDocFileView(Context context) {
		super(context);
		init();
	}

	public OfficialDocFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OfficialDocFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_official_fileslist, this, true);
		setClickable(false);
		// Blocking descendant focus keeps child widgets from taking focus away from the list rows.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		onViewCreated();
	}

	private void onViewCreated() {
		stateList = (MyListView) findViewById(R.id.official_fileslistview);
		madapter = new StateDataAdapter(stateList, R.layout.layout_official_fileslist_item);
		stateList.setAdapter(madapter);

		stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				FoldersResp foldersResp = new FoldersResp();
				// The local file name is the URL part after "public/" plus the last
				// dot-separated piece of the attachment name. For example, ".../public/abc" with
				// "report.pdf" gives "abc.pdf", and "a.b.pdf" also gives "abc.pdf". The URL must
				// contain "public/", or indexing throws.
				String attachmentName = madapter.getAllData().get(i).getAttachermentName();
				foldersResp.setName(madapter.getAllData().get(i).getAttachermentUrl().split("public/")[1] + "."
						+ attachmentName.substring(attachmentName.lastIndexOf('.') + 1));
				// The size arrives as text and is parsed as an int, so non-numeric or out-of-range
				// text throws NumberFormatException here.
				foldersResp.setSize(Integer.parseInt(madapter.getAllData().get(i).getAttachermentSize()));
				foldersResp.setType(madapter.getAllData().get(i).getAttachermentType());
				foldersResp.setThumbnail(madapter.getAllData().get(i).getAttachermentUrl());
				// The object id is set to the attachment's display name, not to the local file
				// name built above.
				foldersResp.setObjectId(madapter.getAllData().get(i).getAttachermentName());
				File file = new File(FileUtil.getReceivedFileDir(getContext()), foldersResp.getName());
				// Only a file already present under the derived name is opened directly; any other
				// case starts a fetch through the service.
				if (file.exists() && file.getName().equals(foldersResp.getName())) {
					// If FileManager cannot open the file, the tap does nothing; if it can but
					// openFile returns false, OpenFileUtil is tried instead.
					if (FileManager.getManager(getContext()).canOpenFile(file) && !FileManager.getManager(getContext()).openFile(file))
						OpenFileUtil.openFile(getContext(), file);
				} else {
					Intent intent = new Intent(getContext(), OpenOfficalDocFileService.class);
					// The record travels as a Serializable extra under the key KEY_RESULT, which
					// the service has to read back under that same key.
					intent.putExtra("KEY_RESULT", (Serializable) foldersResp);
					getContext().startService(intent);
				}
			}
		});

	}

	/**
	 * Null or empty input leaves the current rows in place instead of clearing them. The method
	 * returns the view so calls can be chained.
	 */
	public OfficialDocFileView setListState(List<OfficialDocDetail.DpAttachment> dpNode) {
		if (dpNode != null && !dpNode.isEmpty()) {
			madapter.setData(dpNode);
			madapter.notifyDataSetChanged();
		}
		return this;
	}

	private class StateDataAdapter extends CommonAdapter<OfficialDocDetail.DpAttachment> {

		public StateDataAdapter(AbsListView mListView, int mLayoutId) {
			super(mListView, mLayoutId);
		}

		@Override
		public void convert(ViewHolder mHolder, OfficialDocDetail.DpAttachment item, boolean isScrolling) {
			mHolder.setText(R.id.file_name, item.getAttachermentName()).setText(R.id.file_size, item.getAttachermentSizeName())
					.setImageResource(R.id.file_icon, getFileIcon(item.getAttachermentType()));
		}

		/**
		 * Maps the attachment type code to an icon: 1 gives pic, 2 word and 3 pdf. Type 4 and any
		 * other code fall back to unknown.
		 */
		private int getFileIcon(int fileType) {
			int resId = R.drawable.unknown;

			if (fileType == 3) {
				resId = R.drawable.pdf;
			} else if (fileType == 4) {
				// type 4 keeps the default icon
			} else if (fileType == 2) {
				resId = R.drawable.word;
			} else if (fileType == 1) {
				resId = R.drawable.pic;
			}
			return resId;
		}

	}

}
