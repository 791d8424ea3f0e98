package com.nornezo.hdvideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.model.CollectDO;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.MediaFile;
import com.nornezo.sdk.models.item.PlayUrl;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具: sizes, picking images/files/urls from catalogue beans, the local favourites, bookings
 * and downloads tables, and turning server records and DB rows into list rows.
 */
public class Tools {

    /** dp to px, rounded */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A copy of a category entry, for a screen that hands on a category with its own cid (the entries in Constants stay as they are). */
    public static CategoryDO copyCategory(CategoryDO category) {
        CategoryDO copy = new CategoryDO();
        copy.index = category.index;
        copy.name = category.name;
        copy.iconId = category.iconId;
        copy.iconId_y = category.iconId_y;
        copy.cid = category.cid;
        copy.show_type = category.show_type;
        copy.show_list_type = category.show_list_type;
        copy.type_name = category.type_name;
        return copy;
    }

    /** The first image of the given type; null when there is none. */
    public static ImageFile getImageUrl(List<ImageFile> files, String type) {
        if (files != null) {
            for (ImageFile file : files) {
                if (type.equals(file.getType())) {
                    return file;
                }
            }
        }
        return null;
    }

    /** An image of type1, else of type2, else of type3; null when there is none. */
    public static ImageFile getImageUrl(List<ImageFile> files, String type1, String type2, String type3) {
        ImageFile file = getImageUrl(files, type1);
        if (file == null) {
            file = getImageUrl(files, type2);
        }
        return file != null ? file : getImageUrl(files, type3);
    }

    public static MediaFile findMediaFile(List<MediaFile> mediaFiles) {
        MediaFile mediaFile = null;
        if (mediaFiles != null && !mediaFiles.isEmpty()) {
            Map<String, MediaFile> mediaMap = new HashMap<String, MediaFile>();
            int size = mediaFiles.size();
            // Files are keyed by type, so a later file with the same type replaces an earlier one.
            // Priority is H.265, then IOS, then IPHONE. Any other type yields null.
            for (int i = 0; i < size; i++) {
                mediaMap.put(mediaFiles.get(i).getType(), mediaFiles.get(i));
            }
            if (mediaMap.containsKey("H.265")) {
                mediaFile = mediaMap.get("H.265");
            } else if (mediaMap.containsKey("IOS")) {
                mediaFile = mediaMap.get("IOS");
            } else if (mediaMap.containsKey("IPHONE")) {
                mediaFile = mediaMap.get("IPHONE");
            }
        }
        return mediaFile;
    }

    /** The first play address of the reply; null when it has none. */
    public static PlayUrl getPlayUrl(ContentPlayUrl contentPlayUrl) {
        List<PlayUrl> urls = contentPlayUrl.getPlayUrls();
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    /** 栏目ID: the first code of the content's comma-separated folder codes */
    public static String getFolderCode(Content content) {
        String folderCode = content.getFolder_code();
        return folderCode == null ? null : StringUtils.splitStringBySymbol(folderCode, ",")[0];
    }

    /** 用户内容接口的校验信息: the logged-in user and the current time in milliseconds */
    public static Verification getVerification() {
        return new Verification(Constants.openId, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 收藏/取消收藏 in the local favourites: removes the content's row when isCollected, else saves
     * one (with the episode being watched). True when the database took it.
     */
    public static boolean addCollection(Content content, String folderCode, int seriesIndex, Context context,
            boolean isCollected) {
        DbUtils db = DataBaseHelper.getInstance(context);
        try {
            if (isCollected) {
                db.delete(CollectDO.class, WhereBuilder.b("cid", "=", content.getCode()));
            } else {
                CollectDO collect = new CollectDO();
                collect.cid = content.getCode();
                collect.name = content.getName();
                collect.folder_code = folderCode;
                collect.type = content.getType();
                collect.episode = seriesIndex;
                ImageFile image = getImageUrl(content.getImage_files(), "3", "2", "1");
                collect.pic = content.isLive() || image == null ? content.getThumbnail() : image.getUrl();
                collect.time = System.currentTimeMillis();
                collect.date_time = TimeTools.getDateLong(collect.time);
                db.save(collect);
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether the content is in the local favourites (one row per content, any episode). */
    public static boolean inCollection(Content content, Context context, int seriesIndex) {
        return findFirst(context, Selector.from(CollectDO.class).where("cid", "=", content.getCode())) != null;
    }

    /** Whether a download task of this content exists (downloading or done). */
    public static boolean isDownloading(Content content, Context context) {
        return findFirst(context, Selector.from(DownloadingDO.class).where("cid", "=", content.getCode())) != null;
    }

    private static Object findFirst(Context context, Selector selector) {
        try {
            return DataBaseHelper.getInstance(context).findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 删除今天以前的预约 */
    public static void deleteBookingProgramBeforeToday(Context context) {
        try {
            DataBaseHelper.getInstance(context).delete(LiveProgramDO.class, WhereBuilder.b("beginDate", "<",
                    Integer.parseInt(TimeTools.getDateLong(System.currentTimeMillis()))));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Booking rows from programmes sorted by start: a date header (type 0) before each new
     * beginDateString, then one row (type 1) per programme with its start hour and minute and its
     * status now: -1 ended, 0 on (start <= now < start + duration seconds), 1 to come.
     */
    public static List<BookingData> changeBookingList(List<LiveProgramDO> programs) {
        List<BookingData> rows = new ArrayList<BookingData>();
        String date = null;
        long now = System.currentTimeMillis();
        for (LiveProgramDO program : programs) {
            if (!program.beginDateString.equals(date)) {
                date = program.beginDateString;
                rows.add(header(date));
            }
            BookingData row = new BookingData();
            row.setType(1);
            row.setDate(date);
            row.setHour(program.beginTimeString.substring(0, 2));
            row.setMinute(program.beginTimeString.substring(2, 4));
            long begin = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    .parse(date + program.beginTimeString, new ParsePosition(0)).getTime();
            long end = begin + seconds(program.duration) * 1000;
            row.setStatus(now < begin ? 1 : now < end ? 0 : -1);
            row.setLiveProgramDO(program);
            rows.add(row);
        }
        return rows;
    }

    private static long seconds(String duration) {
        try {
            return Long.parseLong(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * History rows in the given order: a date header (type 0, "今天" or "yyyy-MM-dd") before each
     * new date_time (yyyyMMdd), then the record rows (type 1).
     */
    public static List<BookingData> changeHistoryData(List<PlayHistoryDO> histories) {
        List<BookingData> rows = new ArrayList<BookingData>();
        String date = null;
        String today = TimeTools.getDateLong(System.currentTimeMillis());
        for (PlayHistoryDO history : histories) {
            if (!history.date_time.equals(date)) {
                date = history.date_time;
                rows.add(header(date.equals(today) ? "今天"
                        : date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6)));
            }
            BookingData row = new BookingData();
            row.setType(1);
            row.setDate(date);
            row.setPlayHistoryDO(history);
            rows.add(row);
        }
        return rows;
    }

    private static BookingData header(String date) {
        BookingData row = new BookingData();
        row.setType(0);
        row.setDate(date);
        return row;
    }

    /** Server history records to PlayHistoryDO (progress and length in ms, date_time yyyyMMdd). */
    public static List<PlayHistoryDO> changeList(List<CollectionJsonObj> list) {
        List<PlayHistoryDO> histories = new ArrayList<PlayHistoryDO>();
        for (CollectionJsonObj obj : list) {
            PlayHistoryDO history = new PlayHistoryDO();
            history.history_id = obj.getHistory_id();
            history.cid = obj.getContent_id();
            history.pid = obj.getParent_content_id();
            history.name = obj.getContent_name();
            history.pic = obj.getIcon();
            history.folder_code = obj.getColumn_id();
            history.folder_name = obj.getColumn_name();
            history.type = obj.getContent_type();
            history.episode = episode(obj.getContent_sequence());
            history.date_time = date(obj.getCreatetime());
            history.current_time = obj.getContent_progress();
            history.duration = obj.getContent_length();
            histories.add(history);
        }
        return histories;
    }

    /** Server favourite records to CollectDO (date_time yyyyMMdd). */
    public static List<CollectDO> changeCollectionList(List<CollectionJsonObj> list) {
        List<CollectDO> collects = new ArrayList<CollectDO>();
        for (CollectionJsonObj obj : list) {
            CollectDO collect = new CollectDO();
            collect.collection_id = obj.getCollection_id();
            collect.cid = obj.getContent_id();
            collect.pid = obj.getParent_content_id();
            collect.name = obj.getContent_name();
            collect.pic = obj.getIcon();
            collect.url = obj.getContent_url();
            collect.folder_code = obj.getColumn_id();
            collect.folder_name = obj.getColumn_name();
            collect.type = obj.getContent_type();
            collect.episode = episode(obj.getContent_sequence());
            collect.date_time = date(obj.getCreatetime());
            collects.add(collect);
        }
        return collects;
    }

    /** content_sequence as a number; -1 when it is not one */
    private static int episode(String sequence) {
        try {
            return Integer.parseInt(sequence);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** yyyyMMdd: the first eight digits of createtime ("yyyy-MM-dd HH:mm:ss" or "yyyyMMddHHmmss") */
    private static String date(String createtime) {
        String digits = createtime.replaceAll("\\D", "");
        return digits.length() > 8 ? digits.substring(0, 8) : digits;
    }

    /** 手机号码: 11 digits starting 13-19 */
    public static boolean isMobileNO(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    /** The drawable (picture or shape) to set as a view's background. */
    public static Drawable setLayoutBackground(int drawableId, Resources resources, Context context) {
        return resources.getDrawable(drawableId, context.getTheme());
    }
}
