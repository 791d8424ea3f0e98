/*
 * Rebuilds the media server's video container in the background from the device's MediaStore
 * videos: each row becomes a VideoItem with one resource URL on the server address, is added to
 * the container and is registered as a ContentTree node. The result is the number of items.
 */
package com.nornezo.hdvideo.dlna;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.nornezo.hdvideo.dlna.mediaserver.ContentNode;
import com.nornezo.hdvideo.dlna.mediaserver.ContentTree;

import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Fills the media server's video container (ContentTree "1") with the device's videos, each
 * served at http://serverAddress/id. Returns how many there are.
 */
public class PrepareMediaServerTask extends AsyncTask<Integer, Void, Integer> {
	private final Context mContext;
	private final String mServerAddress;

	public PrepareMediaServerTask(Context context, String serverAddress) {
		// The application context keeps the task from holding an activity.
		mContext = context.getApplicationContext();
		mServerAddress = serverAddress;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Container videos = ContentTree.getNode(ContentTree.VIDEO_ID).getContainer();
		// Clearing and refilling happen under the container's lock, so two runs do not mix their
		// items.
		synchronized (videos) {
			videos.getItems().clear();
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
							MediaStore.Video.Media.MIME_TYPE}, null, null, null);
			if (cursor == null) {
				// The container is already cleared here, so a failed query leaves it empty.
				return 0;
			}
			try {
				while (cursor.moveToNext()) {
					// For row 42 the id is VIDEO_ID followed by "-42", used as item id, node key
					// and URL path.
					String id = ContentTree.VIDEO_ID + "-" + cursor.getLong(0);
					String mime = cursor.getString(2);
					int slash = mime == null ? -1 : mime.indexOf('/');
					VideoItem item = new VideoItem();
					item.setId(id);
					item.setParentID(ContentTree.VIDEO_ID);
					item.setTitle(cursor.getString(1));
					Res res = new Res();
					res.setValue("http://" + mServerAddress + "/" + id);
					// "video/mp4" has its slash at 5 and becomes type video, subtype mp4; a null
					// or slashless type gets a bare MimeType.
					res.setProtocolInfo(new ProtocolInfo(slash < 0 ? new MimeType()
							: new MimeType(mime.substring(0, slash), mime.substring(slash + 1))));
					item.addResource(res);
					videos.addItem(item);
					ContentTree.addNode(id, new ContentNode(id, item));
				}
			} finally {
				cursor.close();
			}
			return videos.getItems().size();
		}
	}
}
