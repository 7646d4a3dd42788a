/*
 * Collects images from the camera or the gallery into a 4-column grid, lets the user reorder them
 * by long-press drag, select and delete them in edit mode, or preview them, and then submits them.
 * The shared list always ends with a placeholder entry that has an empty path, shown as the add
 * button. New images are inserted just before it, and drags can never land on it. The right-hand
 * title text ("编辑" or "删除") also acts as the mode flag that click handling reads. On submit, each
 * local path is compressed, replaced by its compressed path, and uploaded through QiNiuUtil. The
 * upload callback swaps each path for its URL, and once no local path is left it posts all URLs
 * with the user token and closes the screen.
 */
package com.mideno.jiaoyu.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.widget.ImageViewer;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.UploadTestAdapter;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.UploadBean;
import com.mideno.jiaoyu.common.ChooseImageDialog;
import com.mideno.jiaoyu.common.Constant;
import com.mideno.jiaoyu.common.ImageLoad;
import com.mideno.jiaoyu.listener.OnRecyclerItemClickListener;
import com.mideno.jiaoyu.util.qiniu.QiNiuUtil;
import com.mideno.jiaoyu.widget.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.PermissionUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ActUploadTest extends BaseActivity {

    @BindView(R.id.recycler_view)
    SwipeRecyclerView recyclerView;
    @BindView(R.id.imagePreivew)
    ImageViewer imagePreview;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    private UploadTestAdapter adapter;
    /**
     * Each entry's path is either empty (only the trailing placeholder), a local file path, or,
     * after upload, a network URL. The upload callback relies on telling these apart.
     */
    private List<UploadBean> list = new ArrayList<>();
    private Vibrator vibrator;                               //手机震动
    private Activity context;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * This instance is given to imagePreview once in init, and preview() refills it in place
     * before each viewing.
     */
    private List<String> previewList = new ArrayList<>();

    private QiNiuUtil qiNiuUtil;
    /**
     * Kept in a field so that submit() can call the same completion logic directly when every
     * image already has a URL.
     */
    private QiNiuUtil.OnUploadListener onUpload;

    private final int TAKE_PHOTO_CODE = 1004;
    private final int SELECT_PHOTO_CODE = 1005;

    /**
     * The camera output file is created in takePhoto and read back when the camera result arrives.
     */
    private File file;

    @Override
    protected int getViewLayout() {
        return R.layout.act_upload_test;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("试题上传");
        _setRight("编辑");

        //点击完成按钮
        _setHintTvListener(v -> {
            // The "done" action clears every selection and leaves edit mode without deleting
            // anything.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                list.get(i).isCheck = false;
            }
            adapter.notifyDataSetChanged();

            _setHintBack(View.VISIBLE);
            _setTvBackStatu(View.GONE);
            _setRight("编辑");
            tvSubmit.setVisibility(View.VISIBLE);
        });

        //点击编辑按钮
        _setRight(v -> {
            // The button text doubles as the state. "编辑" means normal mode and tapping enters edit
            // mode. "删除" means edit mode and tapping deletes the checked entries.
            String right = _getRight();

            if (right.equals("编辑")) {
                _setHintBack(View.GONE);
                _setTvBackStatu(View.VISIBLE);
                _setRight("删除");
                tvSubmit.setVisibility(View.GONE);
            } else if (right.equals("删除")) {
                _setRight("编辑");
                _setHintBack(View.VISIBLE);
                _setTvBackStatu(View.GONE);

                //执行删除
                Iterator<UploadBean> iterator = list.iterator();
                while(iterator.hasNext()) {
                    if (iterator.next().isCheck) {
                        iterator .remove();
                    }
                }
                adapter.notifyDataSetChanged();
                tvSubmit.setVisibility(View.VISIBLE);
            }
        });

        context = this;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The placeholder goes in first. Every later image is added at size() - 1 so that the
        // placeholder stays last.
        list.add(new UploadBean("", false));
        adapter = new UploadTestAdapter(this, list, R.layout.row_upload_test);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView){
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // doOnClick indexes straight into list, so the adapter position is assumed to
                // match the list index.
                doOnClick(vh.getLayoutPosition());

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

                //如果不是+ 按钮是允许拖拽的
                if (vh.getLayoutPosition() != list.size() - 1) {
                    // Dragging is started by hand here, because isLongPressDragEnabled returns
                    // false. That lets the placeholder be excluded from dragging.
                    vibrator.vibrate(500);                                      //长按开始震动
                    mItemTouchHelper.startDrag(vh);
                }
            }
        });

        //拖拽排序
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback(){

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // A move is done as a run of neighbouring swaps, so the items in between shift by
                // one. For example, moving from 0 to 2 swaps (0,1) and then (1,2): the dragged
                // item ends up at 2, and the items that were at 1 and 2 move to 0 and 1.
                int fromPosition = source.getAdapterPosition();

                int targetPosition = target.getAdapterPosition();

                //最后一个位置不允许交换
                if (targetPosition != list.size() - 1) {

                    if (fromPosition < targetPosition) {
                        for (int i = fromPosition; i < targetPosition; i++) {
                            Collections.swap(list, i, i + 1);
                        }
                    } else {

                        for (int i = fromPosition; i > targetPosition; i--) {
                            Collections.swap(list, i, i - 1);
                        }
                    }

                    // The list is reordered before the notify call, so the adapter and the data
                    // agree when the move animates. A target on the placeholder is ignored but
                    // still returns true.
                    adapter.notifyItemMoved(fromPosition, targetPosition);
                }
                return true;

            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // A grid allows dragging in all four directions, while any other layout manager
                // allows only vertical dragging. Swiping is disabled in both cases.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The held item is highlighted while it is being dragged, and clearView resets it
                // to transparent when it is released.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        imagePreview.doDrag(true);
        imagePreview.setDragType(2);
        imagePreview.setImageData(previewList);
        imagePreview.setImageLoader(new ImageLoad(context));

        // Called with an uploaded URL and the local path it came from. Only the first entry whose
        // path matches is replaced, because of the break. When every entry is empty or a network
        // URL, the non-empty paths are collected in their current grid order and posted.
        qiNiuUtil = new QiNiuUtil(this, onUpload = (url, path) -> {
            int size = list.size();
            for (int i = 0; i < size; i++) {

                //上传成功后，找到对应的bean，修改path
                if (list.get(i).path.equals(path)) {
                    list.set(i, new UploadBean(url, false));

                    //所有图片都上传完成时，执行接口提交图片
                    if (list.stream().allMatch(b -> TextUtils.isEmpty(b.path) || URLUtil.isNetworkUrl(b.path))) {
                        JSONArray array = new JSONArray();
                        for (int j = 0; j < list.size(); j++) {
                            if (!TextUtils.isEmpty(list.get(j).path)) {
                                array.add(list.get(j).path);
                            }
                        }

                        // The token is read from shared preferences with "" as the default.
                        String token = (String)SharedPreferencesUtil.get("token", "");

                        new RequestUtils(this, null)
                                .tag(TAG)
                                .parms(new ParmsBean("token", token))
                                .parms(new ParmsBean("image", array))
                                .url("https://edu-api.example/?service=User.UpExam")
                                .setCallBack(false, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject result) {

                                        ToastUtil.showShort("上传成功");
                                        // Closes the screen only after the server confirms the
                                        // submission.
                                        ContextHandler.finish();
                                    }
                                });

                    }

                    break;
                }
            }

        });

    }


    //点击事件执行
    private void doOnClick(int position) {
        // Placeholder taps open the image chooser, except in edit mode. Image taps toggle the
        // selection in edit mode and open the preview otherwise.
        String right = _getRight();

        //当条目为+ 的时候
        if (TextUtils.isEmpty(list.get(position).path)) {

            if (!right.equals("删除"))
                chooseImage();

            //当条目不是+ 的时候
        } else {

            //如果按钮显示是操作按钮，则让他状态可点击取反
            if (right.equals("删除")) {
                list.get(position).isCheck = !list.get(position).isCheck;
                adapter.notifyItemChanged(position);

                //如果按钮显示不是操作按钮
            } else {

                preview(position);
            }

        }
    }

    protected List<ViewData> mViewList = new ArrayList<>();

    private void preview(int position) {

        // Because the placeholder is always last and has an empty path, an image's grid position
        // equals its index in previewList.
        previewList.clear();
        for (UploadBean item : list) {
            if (!TextUtils.isEmpty(item.path)) {
                previewList.add(item.path);
            }
        }

        mViewList.clear();
        // mViewList is rebuilt with one ViewData per image, and then filled with the on-screen
        // position and size of each grid child. This lets the viewer start from the thumbnail. The
        // loop stops one short of the child count.
        for (int i = 0; i < previewList.size(); i++) {
            mViewList.add(new ViewData());
        }
        if (mViewList.get(position).getTargetWidth() == 0) {
            for (int i = 0; i < recyclerView.getChildCount() - 1; i++) {
                int[] locations = new int[2];
                View view = recyclerView.getChildAt(i);
                view.getLocationOnScreen(locations);
                ViewData viewData = mViewList.get(i);
                viewData.setTargetX(locations[0]);
                viewData.setTargetY(locations[1]);
                viewData.setTargetWidth(view.getMeasuredWidth());
                viewData.setTargetHeight(view.getMeasuredHeight());
                mViewList.set(i, viewData);
            }
        }

        imagePreview.setStartPosition(position);
        imagePreview.setViewData(mViewList);
        imagePreview.watch();

    }

    /**
     * 选择图片
     */
    private void chooseImage() {

        new ChooseImageDialog(this, index -> {
            // Index 0 opens the gallery picker and index 1 opens the camera.
            if (index == 0) {
                Intent it = new Intent(Intent.ACTION_PICK, null);
                it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(it, SELECT_PHOTO_CODE);
            } else if (index == 1) {
                takePhoto();
            }
        }).show();

    }

    @OnClick(R.id.tv_submit)
    public void submit() {
        // A size below 2 means only the placeholder is present, so there is nothing to upload.
        if (list.size() < 2) {
            ToastUtil.showShort("请选择图片");
            return;
        }

        int size = list.size();
        boolean uploaded = true;
        for (int i = 0; i < size; i++) {
            String path = list.get(i).path;
            // Every non-empty path that is not yet a network URL is compressed and uploaded.
            // Entries already uploaded by an earlier, failed submit are left as they are.
            if (!TextUtils.isEmpty(path) && !URLUtil.isNetworkUrl(path)) {
                uploaded = false;
                compress(path, i);
            }
        }

        //图片都已在之前上传过时（上次提交失败），直接提交这些地址
        if (uploaded) {
            // Passing the first entry's URL as both arguments makes the callback replace that
            // entry with an equal bean. Every path is already a URL at that point, so the
            // all-uploaded check passes and the submission is posted.
            onUpload.onSuccess(list.get(0).path, list.get(0).path);
        }
    }

    private void compress(String path, int pos) {

        // Compression runs asynchronously, so results come back through the listener in no fixed
        // order.
        Luban.with(this)
                .load(path)//原图路径。
                .ignoreBy(300)  //忽略小于300kb的图片不压缩。
                .setTargetDir(Constant.IMAGE_FILE_PATH)//设置压缩后文件存储的路径。
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.e("压缩后的地址：" + file.getPath());
                        // The entry at pos is replaced with the compressed path before uploading,
                        // so that the upload callback's path lookup finds this entry.
                        list.set(pos, new UploadBean(file.getPath(), false));
                        qiNiuUtil.getUploadToken(file.getPath());

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the entry keeps its local path, so tapping submit again
                        // retries it.
                        ToastUtil.showShort("压缩异常，请重试");
                    }
                }).launch();   //启动压缩。

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any drag vibration still running when the screen is no longer visible.
        vibrator.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever request triggered this, the photo is taken only when the single
        // camera-permission check returns 1.
        if(PermissionUtil.getInstance().checkSinglePermission(Manifest.permission.CAMERA) == 1){
            takePhoto();
        }else {
            ToastUtil.showShort("我们需要您的相机权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker adds nothing, even though
        // takePhoto has already created the file.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case TAKE_PHOTO_CODE:

                    if(file!=null){
                        // The photo is inserted before the placeholder, keeping the placeholder
                        // last.
                        list.add(list.size() - 1, new UploadBean(file.getPath(), false));
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case SELECT_PHOTO_CODE:
                    if (data != null) {
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};

                        //好像是android多媒体数据库的封装接口，具体的看Android文档
                        // 系统数据选择界面
                        @SuppressWarnings("deprecation")
                        Cursor cursor = managedQuery(uri, proj, null, null, null);

                        //获得用户选择的图片的索引值（没有文件路径的地址不添加）
                        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        //最后根据索引值获取图片路径
                        String path = column_index < 0 || !cursor.moveToFirst() ? null : cursor.getString(column_index);

                        if (!TextUtils.isEmpty(path)) {
                            list.add(list.size() - 1, new UploadBean(path, false));
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
    }

    private void takePhoto() {
        // A timestamp name gives each capture its own file. Any existing file is deleted and an
        // empty one created, and an IOException is only printed.
        String fileName = Constant.IMAGE_FILE_PATH + System.currentTimeMillis() + ".png";
        file = new File(fileName);
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //此处多了个判断，7.0的手机直接使用Uri.fromFile()获取的uri不再可用，需要进行下面的处理
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(context, "com.shouzhou.examination.fileprovider", file);
        }else {
            imageUri = Uri.fromFile(file);
        }
        // Adds an extra under the key "orientation" with the value 0 to the capture intent.
        cameraIntent.putExtra("orientation", 0);
        // The camera writes the full image to the prepared file instead of returning a thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The image viewer gets each key first, so it can consume keys such as back while a
        // preview is open. Otherwise the key goes to the default handling.
        boolean value = imagePreview.onKeyDown(keyCode, event);
        if (value) {
            return value;
        }
        return super.onKeyDown(keyCode, event);
    }

}
