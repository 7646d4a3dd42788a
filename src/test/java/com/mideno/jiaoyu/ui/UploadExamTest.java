/*
 * Robolectric tests for uploading exam photos. Gallery is registered as the provider for the
 * "media" authority, so gallery addresses resolve to files the test writes into the app's cache. A
 * photo is added through the last grid cell, then the dialog's tv_image, then the gallery intent;
 * receiveResult returns the chosen Uri. Edit mode on tv_right marks cells and deletes them. Submit
 * uploads the remaining photos into backend.files and stores their addresses in the exam_photos
 * row for uid "1".
 */
package com.mideno.jiaoyu.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mideno.jiaoyu.Harness;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.UploadBean;
import com.mideno.jiaoyu.ui.home.ActUploadTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading photos of an exam paper. */
public class UploadExamTest extends Harness {

    /** The gallery's media store: each picked photo lies in the app's cache under its last path segment. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true lets Robolectric's buildContentProvider(...).create finish attaching the
         * provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The screen only reads through query, so the remaining provider operations just
            // return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a cell of the grid as a finger would, a moment after the last tap (not a double tap). */
    private void tap(RecyclerView grid, int position) {
        // Advancing the main looper clock by a second separates this tap in time from the previous
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cell = grid.getChildAt(position);
        // getLeft and getTop are relative to the grid, so the cell's centre is already in the
        // grid's own coordinates, as dispatchTouchEvent on the grid expects.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time, and the UP comes 50 ms later, which reads as a
        // short tap. idle() then runs the click work the tap posted.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a photo from the gallery. */
    private void pick(ActUploadTest upload, RecyclerView grid, String name) throws IOException {
        // The bytes "photo <name>" are the content that the upload tests later find in
        // backend.files.
        File photo = new File(upload.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(("photo " + name).getBytes());
        }
        // The address's last segment is the file name, so Gallery.query maps it back to the file
        // just written.
        choose(upload, grid, "content://media/external/images/media/" + name);
    }

    /** Logs in and opens the upload screen with the gallery's provider in place. */
    private ActUploadTest openWithGallery() {
        loginAs("13800000001");
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(Gallery.class).create(media);
        return start(ActUploadTest.class);
    }

    /** Chooses this gallery address through the "+" cell. */
    private void choose(ActUploadTest upload, RecyclerView grid, String uri) {
        // The last adapter item is the "+" cell. The count is photos plus one: 1 when empty and 4
        // after three picks.
        tap(grid, grid.getAdapter().getItemCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_image).performClick();
        // tv_image starts the gallery chooser. That intent is popped and answered with RESULT_OK
        // and the Uri as its data, as a picker would.
        Intent gallery = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void noPhotoIsRefusedAndTwoPhotosAreUploadedAndStoredAfterAThirdIsDeleted() throws IOException {
        ActUploadTest upload = openWithGallery();
        RecyclerView grid = upload.findViewById(R.id.recycler_view);
        // Submitting with no photos only toasts and uploads nothing.
        click(upload, R.id.tv_submit);
        assertEquals("请选择图片", toast());
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            pick(upload, grid, name);
        }
        assertEquals(4, grid.getAdapter().getItemCount());

        TextView right = upload.findViewById(R.id.tv_right);
        // The first tv_right press enters edit mode, hides tv_submit and lets a tap mark a cell
        // (tv_check shows on b.jpg). The second press deletes the marked cell and leaves edit
        // mode, so 4 items become 3.
        right.performClick();
        assertEquals("删除", right.getText().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.tv_submit).getVisibility());
        tap(grid, 1);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_check).getVisibility());
        right.performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("编辑", right.getText().toString());

        click(upload, R.id.tv_submit);
        waitFor(upload::isFinishing);
        assertEquals("上传成功", toast());
        // The stored addresses keep grid order: a.jpg then c.jpg. The part after the last '/' is
        // the key under which backend.files holds the uploaded bytes.
        JSONArray images = backend.db.find("exam_photos", "uid", "1").getJSONArray("image");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            String name = images.getString(i).substring(images.getString(i).lastIndexOf('/') + 1);
            assertTrue(images.getString(i).startsWith(backend.url() + "/files/"));
            assertEquals("photo " + (i == 0 ? "a.jpg" : "c.jpg"), new String(backend.files.get(name)));
        }
    }

    @Test
    public void anAddressWithoutAFileIsNotAddedAndAPhotoUploadedBeforeIsSentOnceTheFailedOneIsDeleted() throws IOException {
        ActUploadTest upload = openWithGallery();
        RecyclerView grid = upload.findViewById(R.id.recycler_view);
        // With no provider for this authority, no path is found and the grid still has only the
        // "+" cell.
        choose(upload, grid, "content://cloud.photos/item/7"); // no provider answers it: nothing to add
        assertEquals(1, grid.getAdapter().getItemCount());
        pick(upload, grid, "a.jpg");
        // Gallery gives a path for gone.jpg, but no file exists there, so that entry is added and
        // then fails when submitted.
        choose(upload, grid, "content://media/external/images/media/gone.jpg"); // no such file: compressing it fails
        click(upload, R.id.tv_submit);
        // The screen's private list field is read by reflection. UploadBean.path is replaced by
        // the uploaded address once a photo is sent.
        List<UploadBean> photos = ReflectionHelpers.getField(upload, "list");
        // a.jpg is uploaded (its address replaced its path) while gone.jpg failed
        waitFor(() -> "压缩异常，请重试".equals(toast()) && photos.get(0).path.startsWith(backend.url()));

        // Edit mode, mark cell 1 (gone.jpg), then delete. The retry holds only a.jpg, whose path
        // is already an address.
        upload.findViewById(R.id.tv_right).performClick();
        tap(grid, 1);
        upload.findViewById(R.id.tv_right).performClick();
        click(upload, R.id.tv_submit);
        waitFor(upload::isFinishing);
        // The stored address equals the one from the first attempt, so a.jpg was not uploaded a
        // second time.
        assertEquals(photos.get(0).path, backend.db.find("exam_photos", "uid", "1").getJSONArray("image").getString(0));
    }
}
