/*
 * Static helpers for an Android education app's screens and question data. One group changes the
 * window: setStatus picks translucent or transparent status-bar flags by API level, then calls
 * setFitsSystemWindows, which can insert a coloured view sized by getStatusBarHeight at the top of
 * the content root. Another group reads answer payloads: the parsers walk maps or lists, sort map
 * keys through a TreeMap, and pass each string through decrypt, which turns any failure into an
 * empty string. The rest are standalone conversions, lookups and fixed menu lists; no state is
 * kept between calls.
 */
package com.mideno.jiaoyu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.CategoryBean;
import com.mideno.jiaoyu.bean.HelpBean;
import com.mideno.jiaoyu.bean.Home1Bean;
import com.mideno.jiaoyu.bean.MeBean;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import sing.util.DateUtil;

/**
 * 系统工具类
 */
public class Utils {

    /**
     * This method is in charge of setting the status bar.
     *
     * @param activity    需要设置StatusBar的Activity
     * @param color       StatusBar要填充的背景色
     * @param isAddStatus 是否要用View填充StatusBar
     */
    public static void setStatus(Activity activity, int color, boolean isAddStatus) {
        // Below KitKat no window flags are changed, but setFitsSystemWindows still runs at the
        // end, so the coloured view can still be added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Lollipop the app draws the bar background itself and can make it fully
            // transparent; KitKat only offers the translucent-status flag in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();//获取Window类对象
                //让内容延伸到状态栏下层(状态栏还在)
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //由Window绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Making the bar transparent lets the view inserted later by setFitsSystemWindows
                // show its own colour in that area.
                window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏背景颜色透明
            } else {
                Window window = activity.getWindow();//获取Window类对象
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();//获取Window属性
                // The flag is OR-ed into the existing flags so that other window flags already set
                // are kept.
                localLayoutParams.flags =
                        (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);//让当前 Window属性 为 透明状态栏风格
            }
        }
        // This runs after the flags are applied, so the root layout is laid out under the bar
        // before the filler view is added.
        setFitsSystemWindows(activity, color, isAddStatus);
    }


    /**
     * 设置根布局参数
     *
     * @param activity    需要设置StatusBar的Activity
     * @param color       StatusBar要填充的背景色
     * @param isAddStatus 是否要用View填充StatusBar
     */
    public static void setFitsSystemWindows(Activity activity, int color, boolean isAddStatus) {
        // android.R.id.content is the frame that holds the layout set by setContentView; its first
        // child is the activity's own root view.
        ViewGroup contentFrameLayout = activity.findViewById(android.R.id.content);//获取内容布局
        ViewGroup parentView = (ViewGroup) contentFrameLayout.getChildAt(0);//获取应用顶层最父view
        // Without a content view, parentView is null and this step is skipped.
        if (parentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //设置根布局的参数
            parentView.setFitsSystemWindows(false);//true，代表在statusbar下显示app界面；设置为false，则填充statusbar
        }
        // Each call with isAddStatus true inserts one more view, so calling this twice on the same
        // activity stacks two status views.
        if (isAddStatus) {
            View statusView = new View(activity);//创建statusbar view并设置其背景色
            //动态创建view,并设置其大小
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusView.setLayoutParams(params);
            statusView.setBackgroundColor(color);
            // Index 0 makes the status view the root's first child, ahead of the existing content.
            parentView.addView(statusView, 0);//添加statusbarview到布局中
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The height is looked up by name in the framework's "android" package, not in the app's
        // own resources.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, so the method then returns 0 and a
        // filler view would have zero height.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * This method is in charge of hiding the NavigationBar.
     *
     * @param activity 需要设置NavigationBar的Activity
     * @param code     为8时隐藏导航栏
     */
    public static void setNavigationBar(Activity activity, int code) {
        View decorView = activity.getWindow().getDecorView();
        // Only code 8 does anything; any other value leaves the window unchanged.
        if (8 == code) {
            // 隐藏导航栏
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    /**
     * Parses in stages and truncates toward zero: "12" gives 12, "12.7" fails as int, then parses
     * as float and becomes 12, "abc" fails all three and stays 0. Because float-to-int casting
     * clamps, "3000000000" gives Integer.MAX_VALUE.
     */
    public static int parseInt(String s) {
        int num = 0;
        try {
            num = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            try {
                // Float.parseFloat throws NullPointerException rather than NumberFormatException
                // for null, and that exception is not caught here, so s must not be null.
                num = (int) Float.parseFloat(s);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                try {
                    num = (int) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return num;
    }

    /**
     * The text is trimmed before the check, so a field holding only spaces counts as empty.
     */
    public static boolean isEmpty(EditText editText) {
        return editText == null || TextUtils.isEmpty(getString(editText));
    }

    /**
     * Never returns null: a missing view gives an empty string, and surrounding whitespace is
     * trimmed.
     */
    public static String getString(TextView textView) {
        if (textView != null) {
            return textView.getText().toString().trim();
        }
        return "";
    }

    /**
     * EditText extends TextView, so this more specific overload is picked for EditText arguments;
     * it gives the same result as the TextView version.
     */
    public static String getString(EditText editText) {
        if (editText != null) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Returns a filesystem path for file URIs, URIs without a scheme and content URIs that expose
     * the MediaStore DATA column. Other schemes, an empty query result or a missing column give
     * null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested, and only the first row is read.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider did not return the column.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }

    public static void deleteUri(Context context, Uri oUri) {
        if (oUri == null) {
            return;
        }
        // Content URIs are deleted through their provider; any other URI is first turned into a
        // path by getRealFilePath.
        if (oUri.toString().startsWith("content://")) {
            context.getContentResolver().delete(oUri, null, null);
        } else {
            File file = new File(Utils.getRealFilePath(context, oUri));
            // Only a regular file that exists is deleted; directories and missing paths are left
            // alone.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 将一个对象拆分为Map
     *
     * @param obj 需要拆分的对象
     * @return Map对象
     */
    public static Map<String, Object> objectToMap(Object obj) {
        // A null object gives null, not an empty map.
        if (obj == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();

        // getDeclaredFields covers only fields declared on the runtime class itself, static ones
        // included, and none inherited from superclasses.
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            // setAccessible lets private fields be read; each field name becomes a key and its
            // current value the entry.
            field.setAccessible(true);
            try {
                map.put(field.getName(), field.get(obj));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * A new list is built on each call, so callers can change it freely; entries keep the order in
     * which they are added.
     */
    public static List<MeBean> getMeList() {
        List<MeBean> mBeanList = new ArrayList<>();
        mBeanList.add(new MeBean("我的资格证", R.mipmap.icon_certificate_mine));
        mBeanList.add(new MeBean("已购内容", R.mipmap.icon_shoping_mine_6666));
        mBeanList.add(new MeBean("我的收藏", R.mipmap.icon_collection_mine_6666));
        mBeanList.add(new MeBean("我的账户", R.mipmap.icon_account_mine_6666));
        mBeanList.add(new MeBean("我的消息", R.mipmap.icon_message_mine_6666));
        mBeanList.add(new MeBean("帮助中心", R.mipmap.icon_help_mine_6666));
        return mBeanList;
    }

    /**
     * 主页网格2的数据
     *
     * @return
     */
    public static List<Home1Bean> getHomeList() {
        // A fresh LinkedList per call; each entry pairs a label with a background drawable and an
        // icon.
        List<Home1Bean> mHomeList = new LinkedList<>();
        mHomeList.add(new Home1Bean("AI押题", R.drawable.bg_circle_suba, R.mipmap.icon_ai_home));
        mHomeList.add(new Home1Bean("视频专区", R.drawable.bg_circle_subb, R.mipmap.icon_video_home));
        mHomeList.add(new Home1Bean("学历查询", R.drawable.bg_circle_subc, R.mipmap.icon_search_home));
        mHomeList.add(new Home1Bean("优学头条", R.drawable.bg_circle_sube, R.mipmap.icon_news_home));
        return mHomeList;
    }

    /**
     * 帮助中心
     *
     * @return
     */
    public static List<HelpBean> getHelpList() {
        // Each entry holds a title, a short summary and a page address, in this order.
        List<HelpBean> mHelpList = new LinkedList<>();
        mHelpList.add(new HelpBean("账号问题", "登录 注册 如何修改密码", "http://www.help-site.example/keju/account8.html"));
        mHelpList.add(new HelpBean("购买问题", "如何支付 查看已购内容", "http://www.help-site.example/keju/buy.html"));
        mHelpList.add(new HelpBean("页面问题", "白页 缓慢 异常 闪退 不好看", "http://www.help-site.example/keju/page.html"));
        mHelpList.add(new HelpBean("意见反馈", "提出建议 异常问题反馈", ""));
        mHelpList.add(new HelpBean("在线客服", "人工在线为你解答问题", "http://www.help-site.example/keju/ask8.html"));
        return mHelpList;
    }


    /**
     * 获取文件名
     *
     * @param url
     * @return
     */
    public static String getUrlFileName(String url) {
        // Null or empty input gives null, while a string with no slash gives an empty string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // lastIndexOf returns -1 when there is no slash, so beg is 0 and the else branch runs;
        // "a/b/c.mp4" gives beg 4 and the result "c.mp4".
        int beg = url.lastIndexOf("/") + 1;
        if (beg > 0)
            return url.substring(beg);
        else
            return "";
    }

    /**
     * Any exception from AESUtils is printed and swallowed, so callers get "" rather than an
     * error.
     */
    public static String decrypt(String encrypted) {
        String tmp = "";
        try {
            tmp = AESUtils.decrypt(encrypted, "YOUR_AES_KEY");// 解密
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 处理map集合解析数据
     *
     * @param object
     * @return
     */
    public static List<String> getAnswerValueList(Object object) {
        // The object must be a Map whose values are lists of encrypted strings; a value of any
        // other type fails with ClassCastException.
        List<String> valueList = new ArrayList<>();
        Map map = new HashMap((Map) object);
        Map.Entry entry;
        // The TreeMap sorts the keys in natural order, so the output follows key order: with
        // string keys, values under "10" come before those under "2".
        Iterator<Map.Entry<String, Object>> entries = new TreeMap(map).entrySet().iterator();
        while (entries.hasNext()) {
            entry = entries.next();
            List<String> value = (List<String>) entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                // Each string is decrypted on its own; one that cannot be decrypted adds "" and
                // the rest still go through.
                valueList.add(decrypt(value.get(i)));
            }
        }
        return valueList;
    }


    /**
     * 处理list集合解析数据，处理简答题解析
     *
     * @param object
     * @return
     */
    public static List<String> getAnswerValueString(Object object) {
        List<String> valueList = new ArrayList<>();
        // The object must already be a list of encrypted strings; the output keeps its order and
        // size.
        List<String> value = (List<String>) object;
        for (int i = 0; i < value.size(); i++) {
            valueList.add(decrypt(value.get(i)));
        }
        return valueList;
    }

    public static String getAnswerValue(Object object) {
        // The object's toString must be JSON text containing a "res" field with the encrypted
        // answer.
        String json = object.toString();
        JSONObject jsonObject = JSON.parseObject(json);
        String answer = jsonObject.getString("res");
        return decrypt(answer);
    }

    public static List<String> getAnswerValueNumbered(Object object) {
        List<String> valueList = new ArrayList<>();
        int number = 0;
        String json = object.toString();
        JSONObject jsonObject = JSON.parseObject(json);
        // The answers are read from the key spelled "anwser"; a missing key leaves answers null.
        JSONObject answers = jsonObject.getJSONObject("anwser");
        // getInnerMap exposes the map that backs the JSONObject; copying it into a TreeMap below
        // sorts the keys without changing the parsed object.
        Map map = answers.getInnerMap();
        Map.Entry entry;
        Iterator<Map.Entry<String, Object>> entries = new TreeMap(map).entrySet().iterator();
        while (entries.hasNext()) {
            entry = entries.next();
            Object value = entry.getValue();
            // Null values and values that are not lists are skipped instead of raising an error.
            if (value != null && value instanceof List) {
                for (int i = 0; i < ((List) value).size(); i++) {
                    // The counter runs on across keys: with key "1" holding two answers and key
                    // "2" holding one, the output is "1.…", "2.…", "3.…".
                    valueList.add((++number) + "." + decrypt((String) ((List) value).get(i)));
                }
            }
        }
        return valueList;
    }

    //获取设备当前ip
    public static String getIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them, and the first address
            // that is not loopback wins, whether it is IPv4 or IPv6.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            // An error while listing interfaces gives "", the same result as finding no address.
            return "";
        }
        return "";
    }

    /**
     * Builds len characters, each picked with equal chance from a letter or a digit, so letters
     * and digits come out roughly half and half; len 0 or less gives "".
     */
    public static String getNumLargeLetter(int len) {
        StringBuffer buffer = new StringBuffer();
        Random r = new Random();
        for (int i = 0; i < len; i++) {//大写字母A从65开始
            if (r.nextInt(2) % 2 == 0) { //大写字母
                // 65 is 'A' in ASCII, so adding 0 to 25 gives 'A' to 'Z'.
                buffer.append((char) (r.nextInt(26) + 65));
            } else {  //数字
                buffer.append(r.nextInt(10));
            }
        }
        return buffer.toString();
    }

    public static double doubleTo2(double var) {
        // DecimalFormat rounds half-even by default, then the text is parsed back, so 2.5 becomes
        // "2.50" and then 2.5 again, and 3.14159 becomes 3.14.
        DecimalFormat df = new DecimalFormat("######0.00");
        return Double.parseDouble(df.format(var));
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        Bitmap bitmap = null;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            // The overload with a header map is the one that accepts network URLs; an empty map
            // sends no extra headers.
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            // With no time given, the retriever chooses a representative frame itself; any failure
            // leaves bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on both success and failure; from API 29 release() may
            // throw, and nothing is left to do then.
            try { retriever.release(); } catch (Exception ignored) { }
        }
        return bitmap;
    }

    /**
     * 设置首页网格数据
     *
     * @return
     */
    public static List<CategoryBean> getCategoryList() {
        // Two entries share the same icon and background, so only the labels tell them apart.
        List<CategoryBean> mArrayList = new ArrayList<>();
        mArrayList.add(new CategoryBean("AI押题", R.mipmap.icon_ai_home, R.drawable.bg_circle_suba));
        mArrayList.add(new CategoryBean("视频专区", R.mipmap.icon_video_home, R.drawable.bg_circle_subb));
        mArrayList.add(new CategoryBean("在线直播", R.mipmap.icon_news_home, R.drawable.bg_circle_sube));
        mArrayList.add(new CategoryBean("学历查询", R.mipmap.icon_search_home, R.drawable.bg_circle_subc));
        mArrayList.add(new CategoryBean("历年真题", R.mipmap.icon_item_home, R.drawable.bg_circle_subd));
        mArrayList.add(new CategoryBean("循智头条", R.mipmap.icon_news_home, R.drawable.bg_circle_sube));
        return mArrayList;
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetConnected(Context context) {
        // The checks run only when a context is given.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network, or one that reports itself unavailable, counts as not connected.
            if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
                return false;
            }
        }
        return true;
    }

    //获取两个日期之间的天数，yyyy-MM-dd HH:mm:ss时间格式
    public static int getIntervalDays(String dateString, String anotherdate) {
        // Both strings must match the full date-time pattern; if parsing gives null, the overload
        // below returns -1.
        Date date1 = DateUtil.StringToDate(dateString, "yyyy-MM-dd HH:mm:ss");
        Date date2 = DateUtil.StringToDate(anotherdate, "yyyy-MM-dd HH:mm:ss");
        return getIntervalDays(date1, date2);
    }

    //获取两个日期之间的天数
    public static int getIntervalDays(Date fDate, Date oDate) {
        // -1 is also returned when either date cannot be reduced to a day, so it can't be told
        // apart from a real one-day-back result.
        int days = -1;
        // Formatting each date and parsing it back to day precision drops the time of day, so only
        // calendar days are compared.
        Date fromDate = DateUtil.StringToDate(DateUtil.getDate(fDate), "yyyy-MM-dd");
        Date endDate = DateUtil.StringToDate(DateUtil.getDate(oDate), "yyyy-MM-dd");
        if (fromDate != null && endDate != null) {
            long diff = fromDate.getTime() - endDate.getTime();
            // The absolute gap is divided by the milliseconds in a day and truncated; the sign is
            // restored next, so a first date three days after the second gives 3 and the reverse
            // gives -3.
            days = (int) (Math.abs(fromDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24));
            if (diff < 0) {
                days = -days;
            }
        }
        return days;

    }

    public static String getDataType(int type) {
        String typedata = null;
        // Codes 1 to 40 map to question-type labels; any other code leaves typedata null.
        switch (type) {
            case 1:
                typedata = "单项选择题";
                break;
            case 2:
                typedata = "多项选择题";
                break;
            case 3:
                typedata = "判断题";
                break;
            case 4:
                typedata = "填空题";
                break;
            case 5:
                typedata = "翻译题";
                break;
            case 6:
                typedata = "简答题";
                break;
            case 7:
                typedata = "名词解释题";
                break;
            case 8:
                typedata = "论述题";
                break;
            case 9:
                typedata = "完形填空题";
                break;
            case 10:
                typedata = "阅读理解";
                break;
            case 11:
                typedata = "写作题";
                break;
            case 12:
                typedata = "短文写作题";
                break;
            case 13:
                typedata = "作文题";
                break;
            case 14:
                typedata = "阅读判断";
                break;
            case 15:
                typedata = "阅读选择";
                break;
            case 16:
                typedata = "概况段落大意和补全句子";
                break;
            case 17:
                typedata = "填句补文";
                break;
            case 18:
                typedata = "填词补文";
                break;
            case 19:
                typedata = "完型补文";
                break;
            case 20:
                typedata = "Word and Phrase Translation";
                break;
            case 21:
                typedata = "Translation Revision";
                break;
            case 22:
                typedata = "Sentence Translation";
                break;
            case 23:
                typedata = "Passage Translation";
                break;
            case 24:
                typedata = "简单计算题";
                break;
            case 25:
                typedata = "计算题";
                break;
            case 26:
                typedata = "综合题";
                break;
            case 27:
                typedata = "证明题";
                break;
            case 28:
                typedata = "程序填空题";
                break;
            case 29:
                typedata = "程序分析题";
                break;
            case 30:
                typedata = "程序设计题";
                break;
            case 31:
                typedata = "改错题";
                break;
            case 32:
                typedata = "完成程序题";
                break;
            case 33:
                typedata = "材料题";
                break;
            case 34:
                typedata = "词语解释题";
                break;
            case 35:
                typedata = "简析题";
                break;
            case 36:
                typedata = "教学设计题";
                break;
            case 37:
                typedata = "活动设计题";
                break;
            case 38:
                typedata = "辨析题";
                break;
            case 39:
                typedata = "案例分析题";
                break;
            case 40:
                typedata = "教学情境分析题";
                break;
        }

        return typedata;
    }

    public static String getVideoType(int type) {
        String typedata = "视频专区(全部)";
        // Codes 0 to 2 pick a specific section; 3 and every other code give the default "all"
        // label.
        switch (type) {
            case 0:
                typedata = "视频专区(自考)";
                break;
            case 1:
                typedata = "视频专区(考试)";
                break;
            case 2:
                typedata = "视频专区(资格证)";
                break;
            case 3:
                typedata = "视频专区(全部)";
                break;
        }

        return typedata;
    }
}
