package com.mideno.jiaoyu;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.library.ActCertExamLibrary;
import com.mideno.jiaoyu.ui.library.ActSelfExamLibrary;
import com.mideno.jiaoyu.ui.library.FragLibraryNew;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question banks, past papers, the health-manager section and hot content. */
public class QuestionBankTest extends BankHarness {

    @Test
    public void theLibraryTabShowsTheSelfStudySubjectsAndTheCertificatesWithTheirSubjects() {
        loginAs("13800000002");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_library);
        click(main, R.id.iv_self);
        ActSelfExamLibrary self = follow(main);
        waitForText(self, "中国现代文学史（00537）");
        assertTrue(texts(self).containsAll(java.util.Arrays.asList("李同学", "古代汉语（00536）", "语言学概论（00541）", "汉语言文学")));

        click(main, R.id.iv_cert);
        ActCertExamLibrary cert = follow(main);
        waitForText(cert, "教师资格证");
        assertTrue(texts(cert).containsAll(java.util.Arrays.asList("会计从业资格证", "教育知识与能力", "综合素质")));
        assertFalse(texts(cert).contains("会计基础"));
        tap(cert, "会计从业资格证");
        waitForText(cert, "会计基础");
    }

    @Test
    public void theLibraryPageSwitchesBetweenSelfStudyAndCertificatesAndItsTitlePopUpSwitchesCertificate() {
        loginAs("13800000002");
        MainActivity.library_page = 0;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragLibraryNew()).commitNow();
        waitForText(host, "中国现代文学史");
        assertEquals("汉语言文学", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());

        click(host, R.id.ll_cert);
        waitForText(host, "教育知识与能力");
        assertEquals("教师资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(texts(host).contains("中国现代文学史"));
        click(host, R.id.top);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        tap(pop, "会计从业资格证");
        assertEquals("会计从业资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(host).contains("会计基础"));
        assertFalse(texts(host).contains("教育知识与能力"));
    }
}
