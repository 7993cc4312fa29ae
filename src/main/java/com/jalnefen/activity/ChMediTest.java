/*
 * Runs a constitution questionnaire and returns the resulting type name to the caller. The
 * question list is loaded and one question is dropped according to the "sex" extra. Each question
 * is shown as a list row with five answer buttons, and a click stores a score of 1–5 in the shared
 * grades array at that row's position. The footer button first checks that no entry is still 0,
 * then countGrades sums the answers into nine groups and converts each to a percentage to pick a
 * name. A dialog then either returns that name with result code 20 or leaves the user on the
 * cleared list to retest.
 */
package com.jalnefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.R;
import com.jalnefen.config.Config;
import com.lee.widget.MyTemplateHeader;

import java.util.List;

import net.melnovo.utils.JStaAct;

/**
* @ClassName: ChMediTest
* @Description: 体质测试
*/
public class ChMediTest extends Activity {
    /**
     * grades_len sizes the answer array, and countGrades reads indexes up to 58, so it must stay
     * at least 59. buttons_len is the number of answer choices per row, and btn_color is the ARGB
     * text colour of the footer button.
     */
    private static final int grades_len = 59,
                             buttons_len = 5,
                             btn_color = 0xFF3E5904;

    private TextView textView;
    private ListView listView;
    private IssueAdapter issueAdapter;
    private LayoutInflater mInflater;
    private View view;
    private AlertDialog resultDialog;
    private String resultTCM;
    private List<String> issue = null;
    /**
     * One score per list position: 0 means unanswered and 1–5 is the chosen option; a new zeroed
     * array replaces it after each completed test.
     */
    private int[] grades = new int[grades_len];
    /**
     * Score and row index of the answer button clicked last.
     */
    private int tag, line;
    /**
     * Set by the footer click so getView tints unanswered rows; cleared again once a full test is
     * scored.
     */
    private boolean completeClicked = false;
    /**
     * Reused on every getView call to hold the five buttons of the row being built.
     */
    private Button[] button = new Button[buttons_len];
    private String userSex = "男";
    private MyTemplateHeader myTemplateHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_chmedi_test);
        initWidgets();
	}

	private void initWidgets() {
        Intent intent = this.getIntent();
        userSex = intent.getStringExtra("sex");
        // An empty "sex" extra falls back to "男", which selects the question set without the
        // women-only question.
        userSex = userSex.equals("") ? "男" : userSex;

        myTemplateHeader = (MyTemplateHeader) findViewById(R.id.MyTemplateHeader1);
        myTemplateHeader.setClickHeaderListener(clickHeaderListener);
        
        mInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化的时候读取体质测试的题目
        ChMediIssueInfo issueInfo = new ChMediIssueInfo();
        // The removals below match questions by exact text, and List.remove(Object) leaves the
        // list unchanged when no element matches.
        issue = issueInfo.getIssue();
        // 根据性别生成题目
        if (userSex.equals("男")) {
            issue.remove("您带下色黄(白带颜色发黄)吗？(限女性回答)");
        } else {
            issue.remove("您的阴囊部位潮湿吗？(限男性回答)");
        }
        // 初始化适配器
        issueAdapter = new IssueAdapter();

        // 设置"完成"
        Button complete = new Button(getApplicationContext());
        complete.setText("测试一下");
        complete.setTextColor(btn_color);
        complete.setBackgroundResource(R.drawable.general_btn_style);
        complete.setOnClickListener(completeClick);
        // 初始化listView
        listView = (ListView) findViewById(R.id.listView1);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(complete);
        listView.setAdapter(issueAdapter);
	}
    /**
     * @ClassName: IssueAdapter
     * @Description: 自定义Adapter，加载ListView item 
     */
    private class IssueAdapter extends BaseAdapter {
        /**
         * One listener serves every answer button. It reads the plain tag as the score and the
         * keyed tag health_chmedi_test_tag1 as the row position.
         */
        private View.OnClickListener buttonClick = new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // 获得按钮选项标记: 用作得分
                tag = Integer.valueOf(v.getTag().toString());
                // 获得按钮数据源行索引: 用作得分数组索引
                line = Integer.valueOf(v.getTag(R.id.health_chmedi_test_tag1).toString());
                Log.e("line", String.valueOf(line));
                // 赋值
                switch (tag) {
                case 1:
                    grades[line] = 1;
                    break;
                case 2:
                    grades[line] = 2;
                    break;
                case 3:
                    grades[line] = 3;
                    break;
                case 4:
                    grades[line] = 4;
                    break;
                case 5:
                    grades[line] = 5;
                    break;
                default: break;
                }
                            
                // Redraws the rows so the chosen button shows the pressed background.
                issueAdapter.notifyDataSetChanged();
                if (line < grades_len) {
                    // Scrolls two positions past the answered row to bring the next questions into
                    // view; answering row 4 scrolls to position 6.
                    listView.smoothScrollToPosition(line + 2);
                }
            }
        };

        @Override
        public int getCount() {
            return issue.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads issue by position directly, so no item object is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so each row's
            // highlight and tint are rebuilt from grades.
            view = mInflater.inflate(R.layout.template_health_chmedi_test, null);
            textView = (TextView) view.findViewById(R.id.textView11);
            // Questions are numbered from 1, so position 0 shows as "1、…".
            textView.setText((position + 1) + "、" + issue.get(position));

            button[0] = (Button) view.findViewById(R.id.template_xil_item_btn10);
            // Each button carries its score (1–5) as the plain tag and the row position under the
            // keyed tag, which buttonClick reads back.
            button[0].setTag(1);
            button[0].setTag(R.id.health_chmedi_test_tag1, position);
            button[0].setOnClickListener(buttonClick);
            
            button[1] = (Button) view.findViewById(R.id.xil_btn_ntr);
            button[1].setTag(2);
            button[1].setTag(R.id.health_chmedi_test_tag1, position);
            button[1].setOnClickListener(buttonClick);
            
            button[2] = (Button) view.findViewById(R.id.Button02);
            button[2].setTag(3);
            button[2].setTag(R.id.health_chmedi_test_tag1, position);
            button[2].setOnClickListener(buttonClick);
            
            button[3] = (Button) view.findViewById(R.id.Button03);
            button[3].setTag(4);
            button[3].setTag(R.id.health_chmedi_test_tag1, position);
            button[3].setOnClickListener(buttonClick);
            
            button[4] = (Button) view.findViewById(R.id.btn_comprehensive);
            button[4].setTag(5);
            button[4].setTag(R.id.health_chmedi_test_tag1, position);
            button[4].setOnClickListener(buttonClick);
            
            Log.e("position", String.valueOf(position));
            Log.e("grades len", String.valueOf(grades.length));
            // For the stored score i, button i-1 gets the pressed background and the other four
            // get the released one. A grade of 4 presses button[3], and a grade of 0 matches no i,
            // so the layout's default backgrounds stay.
            for (int i = 1; i <= buttons_len; i++) {
                if (grades[position] == i) {
                    for (int j = 0; j < buttons_len; j++) {
                        if (j == i-1) {
                            button[i-1].setBackgroundResource(R.drawable.button_keydown);
                        } else {
                            button[j].setBackgroundResource(R.drawable.button_keyup);
                        }
                    }
                }
            }
            
            // After the footer has been clicked, unanswered rows get a pale red background, which
            // the toast text refers to.
            if (completeClicked && grades[position] == 0) {
                view.setBackgroundColor(0xFFFFE0E0);
            }
            return view;
        }
    }

    private View.OnClickListener completeClick = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {

            // Set before the check so the notifyDataSetChanged call below paints unanswered rows
            // red.
            completeClicked = true;

            // 对结果求和
            int sum = 0, n = 0;
            boolean flag = false;
            // Finds the first index that is still 0 so the list can scroll to it.
            for (int i = 0; i < grades_len; i++) {
                if (grades[i] == 0) {
                    flag = true;
                    n = i;
                    break;
                }
            }
            if (flag) {
                Toast.makeText(getApplicationContext(), "请完成所有的题目哦！红色背景为未完成题目",
                        Toast.LENGTH_SHORT).show();
                issueAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(n);
            } else {
                for (int i = 0; i < grades_len; i++) {
                    sum += grades[i];
                }
                // countGrades shows the result dialog. The answers and flag are then reset so the
                // list redraws blank, ready for a retest.
                countGrades();
                completeClicked = false;
                grades = new int[grades_len];
                issueAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * @info 统计结果
     * 阶段得分,阶段分数 = (阶段总分 - 项数 ) / (项数 * 4) * 100
     */ 
    private void countGrades() {
        // introName is indexed like grade below, 0–8, and index 8 is the name used for the 特
        // group.
        String[] introName = Config.CHMEDI_INTRO_NAME;
        // 阶段得分, 1-平和, 2-气, 3-阳, 4-阴, 5-痰, 6-湿, 7-热, 8-瘀, 9-特
        Integer[] grade = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        
        // 第一阶段 - 平和：1-7
        for (int i = 0; i <= 6; i++) {
            grade[0] += grades[i];
        }
        
        // 第二阶段 - 气：8-15
        for (int i = 7; i <= 14; i++) {
            grade[1] += grades[i];
        }
        
        // 第三阶段 - 阳：16-23, 加第5题和第15题的得分
        for (int i = 15; i <= 22; i++) {
            grade[2] += grades[i];
        }
        // These two extra questions bring the group to 10 items, matching the 10 and 40 used in
        // its conversion; index 14 is also counted in group 1.
        grade[2] += grades[4];
        grade[2] += grades[14];
        
        
        // 第四阶段 - 阴：24-31
        for (int i = 23; i <= 30; i++) {
            grade[3] += grades[i];
        }
        
        // 第五阶段 - 痰：32-37
        for (int i = 31; i <= 36; i++) {
            grade[4] += grades[i];
        }
        
        // 第六阶段 - 湿：38-44
        for (int i = 37; i <= 43; i++) {
            grade[5] += grades[i];
        }
        
        // 第七阶段 - 热：45-51
        for (int i = 44; i <= 50; i++) {
            grade[6] += grades[i];
        }
        
        // 第八阶段 - 瘀：52-58
        for (int i = 51; i <= 57; i++) {
            grade[7] += grades[i];
        }
        
        // 第九阶段 - 特：57、58, 反向计分(6 - 得分)：59、4、16、21、41、50
        grade[8] += grades[56];
        grade[8] += grades[57];
        grade[8] += (6 - grades[58]);
        grade[8] += (6 - grades[3]);
        grade[8] += (6 - grades[15]);
        grade[8] += (6 - grades[20]);
        grade[8] += (6 - grades[40]);
        grade[8] += (6 - grades[49]);
        
        for (int i=0; i < grade.length; i++) {
            Log.e("grade1", String.valueOf(grade[i]));
        }
        // 阶段得分,阶段分数 = (阶段总分 - 项数 ) / (项数 * 4) * 100
        grade[0] = (int) (((grade[0] - 7.0) / 28) * 100);
        grade[1] = (int) (((grade[1] - 8.0) / 32) * 100);
        grade[2] = (int) (((grade[2] - 10.0) / 40) * 100);
        grade[3] = (int) (((grade[3] - 8.0) / 32) * 100);
        grade[4] = (int) (((grade[4] - 6.0) / 24) * 100);
        grade[5] = (int) (((grade[5] - 7.0) / 28) * 100);
        grade[6] = (int) (((grade[6] - 7.0) / 28) * 100);
        grade[7] = (int) (((grade[7] - 7.0) / 28) * 100);
        grade[8] = (int) (((grade[8] - 8.0) / 32) * 100);
        for (int i=0; i < grade.length; i++) {
            Log.e("grade2", String.valueOf(grade[i]));
        }
        int m = 0, n = 0;
        String confirmName;
        // When group 9 reaches 59, the top of the first eight groups wins only if it scores at
        // least 40; otherwise introName[8] is chosen. The strict < keeps the earlier group on
        // ties.
        if (grade[8] >= 59) {// 特
            for (int i = 0; i < grade.length-1; i++) {
                if (m < grade[i]) {
                    m = grade[i];
                    n = i;
                }
            }
            if (m >= 40) {
               confirmName = introName[n];
            } else {
               confirmName = introName[8];
            }
        } else {
            // Without a 特 result, the highest of the first eight groups wins. If all are 0, m
            // never rises above 0 and n stays 0, giving introName[0].
            for (int i = 0; i < grade.length-1; i++) {
                if (m < grade[i]) {
                    m = grade[i];
                    n = i;
                }
            }
            confirmName = introName[n];
        }
        resultTCM = confirmName;
        Log.e("confirmName", confirmName);
        // 提示
        createResultDialog(resultTCM);
    }

    /**
     * The answers were already cleared by the footer click, so "重新测试" only has to scroll back to
     * the first question.
     */
    private void createResultDialog(final String resultTCM) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("经测试你的体质是：" + resultTCM);
        builder.setPositiveButton("保存并返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("TCM", resultTCM);
                // The caller receives result code 20 with the name under the "TCM" extra.
                ChMediTest.this.setResult(20, intent);
                ChMediTest.this.finish();
            }
        });
        builder.setNegativeButton("重新测试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.smoothScrollToPosition(0);
            }
        });
        resultDialog = builder.create();
        resultDialog.show();
    }
    
    MyTemplateHeader.onClickHeaderListener clickHeaderListener = new MyTemplateHeader.onClickHeaderListener() {
		
		@Override
		public void OnClickRightButton() {
		}
		
		@Override
		public void OnClickLeftButton() {
			// The left header button closes the screen without setting a result.
			finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The JStaAct pause and resume calls are paired with the activity's own lifecycle calls.
		JStaAct.pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JStaAct.resume(this);
	}
}
