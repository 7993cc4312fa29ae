/*
 * A ListView that loads more rows either when its footer is tapped or when the list stops
 * scrolling at the bottom. A trigger goes through startLoadData, which picks the branch for
 * REFRESH_MODE, marks DATASTATE as loading and calls the LoadDataListener. The caller then adds
 * rows to the adapter and must call LoadDataComplete, or LoadDataFailed, to reset the state and
 * footer. In click mode, the end of data is found by comparing the adapter count with
 * LastDataCount. Scroll events are handled here first and then passed on to any listener set from
 * outside.
 */
package com.lee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.R;

/**
 * 演示ListView的加载更多的扩展类
 * 
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private Context mContext; // 上下文
	private LayoutInflater mInflater;
	private View mFootView; // 底部布局
	private ProgressBar mFootView_ProgressBar; // 进度条
	private TextView mFootView_TextView; // 底部布局的文字
	// 三种数据状态
	private static final int DATASTATE_DEFAULT = 0; // 默认可以点击的状态
	private static final int DATASTATE_NODATA = 1; // 再也没有数据可以加载了
	private static final int DATASTATE_LOADING = 2; // 正在加载数据的状态
	// 底部视图的状态显示的内容
	private String FOOTVIEW_DEFAULT = "点击加载新内容"; // 默认提示语
	private String FOOTVIEW_LOADING = "请稍后，正在加载数据"; // 加载时的提示语
	private String FOOTVIEW_NODATA = "没有数据返回"; // 没有数据的提示语
	private String FOOTVIEW_DATATOEND = "已经没有新数据了。。。"; // 最后数据的提示语
	/**
	 * Shared by both modes; while it is LOADING, new triggers do not call the listener again, and
	 * in click mode NODATA stops every later footer click.
	 */
	public int DATASTATE = DATASTATE_DEFAULT; // 数据状态
	public static final int REFRESH_MODE_PULL_UP = 0; // 上拉刷新的模式
	public static final int REFRESH_MODE_CLICK = 1; // 点击刷新的模式
	/**
	 * Decides which branch startLoadData and LoadDataComplete take.
	 */
	private int REFRESH_MODE = REFRESH_MODE_CLICK;

	// listview的数据适配器
	private ListAdapter mAdapter;
	/**
	 * The baseline for detecting the end of data in click mode; it is taken from the first
	 * adapter's count in setAdapter, or set with setLastCount.
	 */
	private int LastDataCount = 0; // 上一次的数据总条数，就是上一次的记录总数
	private int NowDataCount = 0; // 现在的数据总条数，就是现在的记录总数
	// 加载数据监听器
	private LoadDataListener mLoadDataListener;
	// 外部设置的滚动监听器
	private AbsListView.OnScrollListener mScrollListener;

	// 底部布局点击事件
	OnClickListener footViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Going through startLoadData makes the click obey the current mode and data state.
			startLoadData(); // 开始加载数据
		}
	};

	public MyListView(Context context) {
		super(context);
		mContext = context;
		// mContext must be set before initContext, because the footer is inflated from it.
		initContext();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initContext();
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initContext();
	}

	/**
	 * Scroll events always come to this class. The overridden setOnScrollListener only stores the
	 * caller's listener, which this class passes each event on to, and does not replace this one.
	 */
	private void initContext() {
		// 滚动事件由本类自己处理，外部调用setOnScrollListener时只保存监听器，事件再转给它
		super.setOnScrollListener(this);

		// 创建底部自定义布局
		mFootView = LayoutInflater.from(mContext).inflate(
				R.layout.template_mylistview_footview, null);
		mFootView_TextView = (TextView) mFootView
				.findViewById(R.id.mylistview_footview_tv);
		// The footer starts in the idle look: default text and no progress bar.
		mFootView_TextView.setText(FOOTVIEW_DEFAULT);
		mFootView_ProgressBar = (ProgressBar) mFootView
				.findViewById(R.id.mylistview_footview_pg);
		mFootView_ProgressBar.setVisibility(View.GONE);
		mFootView.setOnClickListener(footViewClickListener);
		// 默认为点击加载的模式
		setRefreshMode(REFRESH_MODE_CLICK);
	}

	/**
	 * 更改刷新模式
	 * 
	 * @param refresh_mode
	 */
	public void setRefreshMode(int refresh_mode) {
		// initContext has already added the footer, so pull-up mode only hides it, and loading is
		// then driven by scrolling.
		this.REFRESH_MODE = refresh_mode;
		switch (this.REFRESH_MODE) {
		case MyListView.REFRESH_MODE_PULL_UP:
			mFootView.setVisibility(View.GONE);
			break;
		case MyListView.REFRESH_MODE_CLICK:
			addFooterView(mFootView);
			break;

		// Any other value is stored, but then neither startLoadData nor LoadDataComplete does
		// anything.
		default:
			break;
		}
	}

	/**
	 * 开始加载数据,根据模式的不同，做不同的处理
	 */
	private void startLoadData() {
		if (this.REFRESH_MODE == MyListView.REFRESH_MODE_CLICK) {
			startLoadDataOfClickMode();
		} else if (this.REFRESH_MODE == MyListView.REFRESH_MODE_PULL_UP) {
			startLoadDataOfPullUpMode();
		}
	}

	/**
	 * 开始加载数据，上拉模式
	 */
	private void startLoadDataOfPullUpMode() {
		// The loading state blocks further idle stops at the bottom until LoadDataComplete runs.
		if (mLoadDataListener != null && DATASTATE != DATASTATE_LOADING) {
			// The state is set before the listener is called, so a trigger that arrives during
			// onLoadData is ignored.
			DATASTATE = DATASTATE_LOADING;
			mLoadDataListener.onLoadData();
		}
	}

	/**
	 * 开始加载数据,点击模式
	 */
	private void startLoadDataOfClickMode() {
		// A load starts only from DEFAULT; with no listener set, the state stays DEFAULT and
		// nothing shows.
		if (DATASTATE == DATASTATE_DEFAULT) {
			Log.i("startLoadData", "还有数据");
			if (mLoadDataListener != null) {
				DATASTATE = DATASTATE_LOADING;
				mFootView_TextView.setText(FOOTVIEW_LOADING); // 显示正在加载数据
				mFootView_ProgressBar.setVisibility(View.VISIBLE);
				mLoadDataListener.onLoadData();
			}
		} else if (DATASTATE == DATASTATE_LOADING) {
			Log.i("startLoadData", "正在加载数据");
			Toast.makeText(getContext(), "不要心急,我正在很努力地加载数据...", Toast.LENGTH_SHORT)
					.show();
		} else if (DATASTATE == DATASTATE_NODATA) {
			Log.i("startLoadData", "没有数据了");
		}
	}

	/**
	 * 数据加载完成,Activity传过来调用的,根据不同模式做不同处理
	 */
	public void LoadDataComplete() {
		if (this.REFRESH_MODE == MyListView.REFRESH_MODE_CLICK) {
			LoadDataCompleteOfClickMode();
		} else if (this.REFRESH_MODE == MyListView.REFRESH_MODE_PULL_UP) {
			LoadDataCompleteOfPullUpMode();
		}
	}

	/**
	 * 数据加载失败,Activity传过来调用的：底部恢复为可点击，再点一次加载的还是失败的那一页
	 */
	public void LoadDataFailed() {
		// The counts are not touched, so the next completion compares against the same baseline.
		this.DATASTATE = DATASTATE_DEFAULT;
		this.mFootView_TextView.setText(FOOTVIEW_DEFAULT);
		this.mFootView_ProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 设置刷新之前的列表数目
	 * @param lastCount
	 */
	public void setLastCount(int lastCount) {
		// Lets the caller reset the baseline, for example after clearing or replacing the data.
		this.LastDataCount = lastCount;
	}

	/**
	 * 数据加载完成，上拉模式
	 */
	private void LoadDataCompleteOfPullUpMode() {
		this.DATASTATE = DATASTATE_DEFAULT; // 可以再次加载
	}

	/**
	 * 数据加载完成，点击模式
	 */
	private void LoadDataCompleteOfClickMode() {
		// Example: with Last 20 and an adapter of 30, Last becomes 30 and the state goes to
		// DEFAULT. If the next load adds nothing, 30 == 30 gives NODATA and the end text. If the
		// count shrinks, say 30 to 10, neither branch matches, so the state is still LOADING; the
		// LOADING branch below then resets it to DEFAULT, and the baseline stays at 30.
		NowDataCount = this.mAdapter.getCount();
		Log.i("更新之后的列表数目:", String.valueOf(NowDataCount));
		Log.i("更新之前的列表数目:", String.valueOf(LastDataCount));
		if (this.LastDataCount == NowDataCount) {
			this.DATASTATE = DATASTATE_NODATA; // 没有数据了
		} else if (NowDataCount > LastDataCount) {
			LastDataCount = NowDataCount;
			this.DATASTATE = DATASTATE_DEFAULT; // 正常状态，可以加载数据
		}

		if (this.DATASTATE == DATASTATE_DEFAULT) {
			// 还有数据，则可以点击查看更多
			this.DATASTATE = DATASTATE_DEFAULT; // 数据状态为正常状态
			Log.i("数据更新完成", "还有新数据");
			this.mFootView_TextView.setText(FOOTVIEW_DEFAULT);
		} else if (this.DATASTATE == DATASTATE_NODATA) {
			// 没有数据了，显示没有数据
			Log.i("数据更新完成", "没有新数据了");
			this.DATASTATE = DATASTATE_NODATA; // 数据状态为没有数据可以加载的状态
			this.mFootView_TextView.setText(FOOTVIEW_DATATOEND);
		} else if (this.DATASTATE == DATASTATE_LOADING) {
			// 接上次正在加载的状态
			// 提示还有数据，则可以点击查看更多
			this.DATASTATE = DATASTATE_DEFAULT; // 数据状态为正常状态
			Log.i("数据更新完成", "还有新数据");
			this.mFootView_TextView.setText(FOOTVIEW_DEFAULT);
		}
		// The progress bar is hidden in every outcome.
		this.mFootView_ProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 设置数据加载的接口
	 * 
	 * @param l
	 */
	public void setOnLoadDataListener(LoadDataListener l) {
		this.mLoadDataListener = l;
	}

	/**
	 * 加载数据的接口，当需要加载数据的时候调用
	 * 
	 */
	public interface LoadDataListener {
		public void onLoadData();
	}

	// 设置数据适配器
	@Override
	public void setAdapter(ListAdapter adapter) {
		Log.d("setAdatpter", "ok!");
		// Only the first adapter is kept; later calls put that same adapter back and ignore their
		// argument.
		if (mAdapter == null) {
			mAdapter = adapter;
			LastDataCount = this.mAdapter.getCount(); // 将初始数据作为基础
		}
		super.setAdapter(mAdapter);
	}

	// 设置CacheColorHint
	@Override
	public void setCacheColorHint(int color) {
		super.setCacheColorHint(color);
	}

	// 设置滚动接口
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// super is not called, so this class stays the real scroll listener, and the stored
		// listener only receives forwarded events.
		this.mScrollListener = l;
	}

	private int LastVisibleItem = 0; // 当前可见列表中的最后一个项目
	private int TotalItemCount = 0; // 总共的条目数

	// 记录最后一条可见条目的位置和总条目数，用以判断是否滑到底部
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first 10, visible 5 and total 15, the sum is 15 = total, so the last row
		// is on screen.
		this.LastVisibleItem = firstVisibleItem + visibleItemCount; // 获取当前屏幕中可见列表项目的最后一条数据位置
		this.TotalItemCount = totalItemCount;
		if (mScrollListener != null)
			mScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	// 监听滚动的状态
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (this.REFRESH_MODE == MyListView.REFRESH_MODE_PULL_UP) {
			// Both conditions are needed; a fling that passes the bottom does not trigger a load
			// until scrolling settles there.
			if (this.LastVisibleItem == this.TotalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 已滑到底部并停止滚动
				startLoadData();
			}
		}
		// The outside listener sees every event, after this class has handled it.
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(absListView, scrollState);
	}

}
