/*
 * Exercises home-grid features for different accounts: a student's job offers by tab, the
 * principal's reply to a mailbox letter, the college centre's interest test, and a teacher's wage
 * slips by month. Each test logs in through loginToHome, taps a tile and follows the screens it
 * starts. It waits for a list count or a known text before it asserts, because data arrives after
 * a screen opens. The interest test reads the questions from the app's own assets and answers each
 * one so that every question type gets a chosen score. The wage test steps the month selector from
 * the current month to the month of the seeded slips.
 */
package com.zenvotra.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvotra.eschool.bean.TestData;
import com.zenvotra.eschool.ui.college.AdmissionDataActivity;
import com.zenvotra.eschool.ui.college.AdmissionIntroActivity;
import com.zenvotra.eschool.ui.college.AdmissionTestActivity;
import com.zenvotra.eschool.ui.fragment.TakeOfferFragment;
import com.zenvotra.eschool.ui.home.CollegeCenterActivity;
import com.zenvotra.eschool.ui.home.FunctionManagerActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailboxDetailActivity;
import com.zenvotra.eschool.ui.home.PrincipalMailboxListActivity;
import com.zenvotra.eschool.ui.home.RecruitmentActivity;
import com.zenvotra.eschool.ui.home.TakeOfferListActivity;
import com.zenvotra.eschool.ui.home.WageInquiryDetailActivity;
import com.zenvotra.eschool.ui.home.WageInquiryListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/** Jobs B6 (job offers), B7 (principal mailbox), B8 (college centre and interest test), B9 (wage inquiry). */
public class HomeFeaturesTest extends AppTestBase {

    @Test
    public void jobOffersCountPerTabAndOpenAPosting() throws Exception {
        View home = loginToHome("student1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "招聘信息");
        TakeOfferListActivity offers = follow(TakeOfferListActivity.class);
        View strip = offers.findViewById(R.id.pager_tabstrip);
        // waitFor returns the strip's texts only once the counted part-time label is shown, so the
        // list comparison sees loaded counts for all three tabs.
        assertEquals(Arrays.asList("兼职(2)", "实习(1)", "就业(1)"),
                waitFor(() -> texts(strip).contains("兼职(2)") ? texts(strip) : null));

        tap(withText(strip, "实习(1)"));
        TakeOfferFragment internship = null;
        // Picks the fragment whose KEY_QUERY_TYPE argument is 2, the internship tab; if none
        // matches, tab is null and the wait below throws.
        for (Fragment f : offers.getSupportFragmentManager().getFragments()) {
            if (f instanceof TakeOfferFragment && f.getArguments().getInt("KEY_QUERY_TYPE") == 2) {
                internship = (TakeOfferFragment) f;
            }
        }
        // Copied into a final local so the lambda can use it.
        TakeOfferFragment tab = internship;
        waitFor(() -> tab.getAdapter() != null && tab.getAdapter().getCount() == 1);
        assertTrue(texts(tab.getListView()).contains("滨江数据科技有限公司"));
        tapItem(tab.getListView(), 1);
        RecruitmentActivity job = follow(RecruitmentActivity.class);
        List<String> shown = waitFor(() -> texts(root(job)).contains("网络运维实习生") ? texts(root(job)) : null);
        // The texts must include the salary, the deadline, the head count label followed by "0"
        // applicants, and two benefits.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2500元/月", "2027-01-15截止", "招聘3人/报名", "0",
                "包午餐", "可转正")));
        // The apply button stays GONE on this posting.
        assertEquals(View.GONE, job.findViewById(R.id.btn_recruit_send).getVisibility());
    }

    @Test
    public void principalRepliesToALetterAndTheListMarksIt() throws Exception {
        View home = loginToHome("leader1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "校长信箱");
        PrincipalMailboxListActivity list = follow(PrincipalMailboxListActivity.class);
        // Two letters are expected. The first is unreplied, with response flag 0.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("建议延长图书馆开放时间", list.getAdapter().getItem(0).getTitle());
        assertEquals(0, list.getAdapter().getItem(0).getResponseFlag());
        tapItem(list.getListView(), 1);
        PrincipalMailboxDetailActivity detail = follow(PrincipalMailboxDetailActivity.class);
        waitFor(() -> texts(root(detail)).contains("陈晓明"));
        // The reply section is hidden until a reply exists.
        assertEquals(View.GONE, detail.findViewById(R.id.reply_ll).getVisibility());

        click(root(detail), R.id.title_right_btn);
        PrincipalMailActivity form = follow(PrincipalMailActivity.class);
        // Sending an empty reply only toasts "内容不能为空!", and the form stays open.
        click(root(form), R.id.title_right_btn);
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_feed_content)).setText("  已安排期末延长开放至22点。 ");
        click(root(form), R.id.title_right_btn);
        // A valid reply closes the form. The detail screen beneath it is then updated in place.
        waitFor(form::isFinishing);

        waitFor(() -> "已安排期末延长开放至22点。".equals(
                ((TextView) detail.findViewById(R.id.tv_mail_content)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_ll).getVisibility());
        assertEquals("张校长", ((TextView) detail.findViewById(R.id.tv_mail_name)).getText().toString());
        // The list now marks its first letter with flag 1 and still holds two letters.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0).getResponseFlag() == 1);
    }

    @Test
    public void interestTestFromTheCollegeCentreRecommendsMajors() throws Exception {
        View home = loginToHome("student1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "学院中心");
        CollegeCenterActivity centre = follow(CollegeCenterActivity.class);
        AdapterView<?> grid = (AdapterView<?>) centre.findViewById(R.id.college_gridview);
        // The tile at grid position 3 opens the test's intro screen.
        tapItem(grid, 3);
        AdmissionIntroActivity intro = follow(AdmissionIntroActivity.class);
        click(root(intro), R.id.btn_start);
        AdmissionTestActivity test = follow(AdmissionTestActivity.class);

        // the questions as the app ships them (src/main/assets through resources.ap_)
        List<TestData> problems = new Gson().fromJson(new InputStreamReader(app.getAssets().open("problem.json"), "UTF-8"),
                new TypeToken<List<TestData>>() { }.getType());
        assertEquals(60, problems.size());
        // score S on all its questions, A on six, E on three and nothing else: the result is "SAE"
        int[] wanted = {0, 0, 6, 10, 3, 0};
        int[] scored = new int[6];
        for (TestData q : problems) {
            // Each question shown must match the next asset entry, so every answer goes to the
            // question the loop is judging.
            assertEquals(q.getProblem(), ((TextView) test.findViewById(R.id.tv_questions)).getText().toString());
            // A question counts toward its type only while that type is below its target. Later
            // questions of the type get the non-scoring answer.
            boolean score = scored[q.getType()] < wanted[q.getType()];
            if (score) {
                scored[q.getType()]++;
            }
            // Choosing yes exactly when score equals isAnswer gives the matching answer to scoring
            // questions and the opposite one otherwise. For example, a scoring question whose
            // isAnswer is false gets "no".
            click(root(test), score == q.isAnswer() ? R.id.btn_isyes : R.id.btn_isno);
        }
        AdmissionDataActivity result = follow(AdmissionDataActivity.class);
        assertEquals("SAE", ((TextView) result.findViewById(R.id.tv_testdata)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.tv_data1)).getText().toString().startsWith("S("));
        // The recommended majors must come in exactly this order.
        List<String> majors = texts(result.findViewById(R.id.dllayout_data));
        assertEquals(Arrays.asList("轨道交通运输管理专业(安检、乘务方向)", "旅游服务与管理专业(航空航海方向)", "建筑装饰专业",
                "电子商务专业(现代学徒制)"), majors);
    }

    @Test
    public void wagesOfAMonthAndASlipsDetail() throws Exception {
        View home = loginToHome("teacher1");
        tapFunction((AdapterView<?>) home.findViewById(R.id.func_gridview), "更多");
        FunctionManagerActivity all = follow(FunctionManagerActivity.class);
        AdapterView<?> allGrid = (AdapterView<?>) all.findViewById(R.id.all_func_gridview);
        // Waits for more than eight tiles so the wage tile is listed before it is tapped.
        waitFor(() -> allGrid.getAdapter() != null && allGrid.getAdapter().getCount() > 8);
        tapFunction(allGrid, "工资查询");
        WageInquiryListActivity list = follow(WageInquiryListActivity.class);
        View screen = root(list);
        assertEquals("工资查询", ((TextView) list.findViewById(R.id.title_middle)).getText().toString()); // its label
        settle();

        // step with the arrows from this month to 2026-11, the month of the seeded slips
        String[] shownMonth = ((TextView) list.findViewById(R.id.wage_time_tv)).getText().toString().split("-");
        // This is the signed number of months between the shown "yyyy-MM" month and 2026-11. For
        // example, "2027-02" gives 24326 − 24323 = 3, so three steps left; a negative value steps
        // right.
        int steps = Integer.parseInt(shownMonth[0]) * 12 + Integer.parseInt(shownMonth[1]) - (2026 * 12 + 11);
        for (int i = 0; i < Math.abs(steps); i++) {
            click(screen, steps > 0 ? R.id.wage_left_iv : R.id.wage_right_iv);
            // settle runs after each click so the month's query finishes before the next step.
            settle();
        }
        assertEquals("2026-11", ((TextView) list.findViewById(R.id.wage_time_tv)).getText().toString());
        AdapterView<?> slips = (AdapterView<?>) list.findViewById(R.id.wage_lv);
        assertEquals(View.VISIBLE, slips.getVisibility());
        // November 2026 holds two slips, and the list is visible.
        assertEquals(2, slips.getAdapter().getCount());
        assertTrue(texts(slips).contains("2026年11月课时补贴"));

        tapItem(slips, 0);
        WageInquiryDetailActivity slip = follow(WageInquiryDetailActivity.class);
        // Waits until the slip's teacher name appears, then checks the labels and amounts,
        // including the negative tax and the net pay.
        List<String> shown = waitFor(() -> texts(root(slip)).contains("王建国") ? texts(root(slip)) : null);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2026年11月工资", "信息工程系", "T1001",
                "基本工资", "4200.00", "个人所得税", "-96.50", "实发工资", "5903.50")));
        assertEquals(View.GONE, slip.findViewById(R.id.visible_tv).getVisibility());

        // the next month has none: the list gives way to the empty hint
        click(screen, R.id.wage_right_iv);
        settle();
        assertEquals("2026-12", ((TextView) list.findViewById(R.id.wage_time_tv)).getText().toString());
        assertEquals(View.GONE, slips.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.visible_tv).getVisibility());
    }
}
