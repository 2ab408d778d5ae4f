/*
 * Base for an in-app billing controller. Subclasses report each setup, purchase and query outcome
 * through onSetupFinished, onPurchaseFinished and onQueryFinished. Each report runs inline or is
 * posted to the main thread. On success, receipts pass through the TaskQueue if addTask has
 * created one, and the locally kept receipt list is updated. Then the caller's listener and every
 * registered CompositeListener are told. An inner ActivityTracker subclass records activity states
 * so dialogs can target the resumed activity, and it forwards lifecycle events to overridable
 * hooks.
 */
package com.garlavo.iap.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garlavo.common.StringResolverRegistry;
import com.garlavo.iap.core.listener.CompositeListener;
import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.listener.QueryListener;
import com.garlavo.iap.core.listener.SetupListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.core.model.ReceiptList;
import com.garlavo.iap.core.task.BillingTask;
import com.garlavo.iap.core.task.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIapController implements ActivityCallbacks, Described {

	private final static IapLogger LOG = IapLogger.forClass(BaseIapController.class);

	protected final Context context;

	/**
	 * 默认的MessageDialog提供器
	 */
	private DialogProvider dialogProvider;

	/**
	 * 业务操作任务
	 */
	private TaskQueue processor;

	/**
	 * Created as an ActivityObserver, which registers for application-wide lifecycle callbacks
	 * when it is constructed.
	 */
	private final ActivityTracker activityTracker;

	/**
	 * Bit set changed only through addFlag and removeFlag. It starts at 0, so isBusy is false
	 * until a subclass adds a flag.
	 */
	private int flags;

	/**
	 * 用于在主线程执行UI相关的操作
	 */
	private final Handler mainHandler;

	/**
	 * 业务事件监听器集合
	 */
	private final List<CompositeListener> listeners;

	/**
	 * 当前已购买的订单列表
	 */
	private final ArrayList<Receipt> receipts;

	/**
	 * Keeps only the application context. The handler is bound to the main looper, which is where
	 * runOnMainThread posts.
	 */
	public BaseIapController(Context context) {
		this.context = context.getApplicationContext();
		this.activityTracker = new ActivityObserver(context);
		mainHandler = new Handler(context.getMainLooper());
		listeners = new java.util.ArrayList<>();
		receipts = new java.util.ArrayList<>();
	}

	/**
	 * Returns the activity the tracker marks as resumed, or null when there is none, for example
	 * before any activity has resumed.
	 */
	protected Activity getCurrentActivity() {
		return activityTracker.getResumedActivity();
	}

	/**
	 * 添加IAB订单任务
	 *
	 * @param task 订单任务对象
	 */
	public void addTask(BillingTask task) {
		// Null tasks are ignored. The queue is created on the first task and reused after that.
		// Whether it exists decides if purchase and query results get post-processing.
		if (task != null) {
			if (processor == null) {
				processor = createProcessor();
			}
			processor.add(task);
		}
	}

	protected TaskQueue createProcessor() {
		return new TaskQueue(this);
	}

	@Override
	public String toString() {
		return describe();
	}

	/**
	 * Hands out this controller itself. The base result callbacks only log their arguments.
	 */
	public ActivityCallbacks getActivityCallbacks() {
		return this;
	}

	/**
	 * 获得字符串，支持字符串映射定制
	 *
	 * @param id 字符串资源id
	 * @return 对应的字符串，找不到时返回null
	 */
	public String getString(int id) {
		String result = null;
		if (context != null && -1 != id) {
			String resourceName = null;
			try {
				// Any failure to read the entry name, such as an unknown id, is logged and leaves
				// resourceName null, so the method returns null.
				final Resources resources = context.getResources();
				/*
				 * 将xml_errors.R转为xml_errors_R
				 */
				resourceName = resources.getResourceEntryName(id).replace(".", "_");
			} catch (Exception e) {
				LOG.warnWithArgs("getString: can NOT find the res name string for the string res id: {}, [exception: {}]", id, e);
			}
			if (resourceName != null) {
				result = StringResolverRegistry.getInstance().resolve(resourceName);
				// Falls back to the app's own resource text when the registry gives null, an empty
				// string, or the key echoed back. For example, entry "a.b" is looked up as "a_b",
				// and an answer of "a_b" counts as no mapping.
				if (result == null || result.isEmpty() || TextUtils.equals(result, resourceName)) {
					result = context.getResources().getString(id);
				}
			}
		}
		return result;
	}

	public DialogProvider getDialogProvider() {
		if (dialogProvider == null) {
			dialogProvider = new DefaultDialogProvider();
		}
		return dialogProvider;
	}

	/**
	 * Uses the fixed error title, the message whose string resource id is code, and the OK label.
	 * The default provider puts that label on its negative button. Returns true only when the
	 * provider returns a dialog; the default one returns null when no activity is resumed.
	 */
	protected boolean showErrorDialog(int code, DialogInterface.OnClickListener listener) {
		final int title = CoreResources.CoreStringResources.nl_ui_error;
		final int button = CoreResources.CoreStringResources.nl_ui_ok;
		final DialogProvider provider = getDialogProvider();
		final String positive = getString(button);
		return provider.showDialog(getCurrentActivity(),
			getString(title), getString(code), positive, listener) != null;
	}

	protected void addFlag(int flag) {
		flags |= flag;
	}

	protected void removeFlag(int flag) {
		flags &= ~flag;
	}

	/**
	 * True when any bit of flag is set, so a mask of several bits matches if just one of those
	 * bits is present.
	 */
	public boolean hasFlag(int flag) {
		return (flags & flag) > 0;
	}

	public boolean isBusy() {
		// Equivalent to testing any of the bits 2, 8, 16 and 32. Bits such as 1 or 4 never make
		// the controller busy.
		return hasFlag(2) || hasFlag(8) || hasFlag(32) || hasFlag(16);
	}

	public void addListener(CompositeListener listener) {
		LOG.infoWithArgs("registerListener:[{}]", listener);
		// Null is ignored, and a listener already present by equals is not added again.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 返回最新的购买订单列表的副本
	 */
	public ReceiptList snapshotReceipts() {
		// Copies the list, so later adds or replacements in this controller's receipts do not
		// reach the copy.
		return new ReceiptList(receipts == null ? null : new ArrayList<>(receipts));
	}

	/**
	 * Always posts, even when already on the main thread, so the runnable runs on a later loop
	 * turn rather than inline. Null is ignored.
	 */
	protected void runOnMainThread(Runnable runnable) {
		if (runnable != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					mainHandler.removeCallbacks(this);
					runnable.run();
				}
			});
		}
	}

	protected void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
	}

	protected void onActivityStarted2(Activity activity) {
	}

	protected void onActivityResumed2(Activity activity) {
	}

	protected void onActivityPaused2(Activity activity) {
	}

	protected void onActivityStopped2(Activity activity) {
	}

	protected void onActivityDestroyed2(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
		LOG.infoWithArgs("-> onActivityResult: [{}, {}, {}, {}]", activity, requestCode, resultCode, resultData);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] result) {
		LOG.infoWithArgs("-> onRequestPermissionsResult: [{}, {}, {}, {}]", activity, requestCode, permissions, result);
	}

	protected final void onSetupFinished(final IapResult result, boolean uiSwitch, final SetupListener listener) {
		LOG.infoWithArgs("onSetupFinished:[{}, {}, {}]", result, uiSwitch, listener);
		// With uiSwitch the notification is posted to the main thread. Without it, listeners run
		// on the calling thread.
		if (uiSwitch) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifySetupFinished(result, listener);
				}
			});
		} else {
			notifySetupFinished(result, listener);
		}
	}

	protected final void onPurchaseFinished(final PurchasableItem item, final IapResult result, final Receipt receipt,
	                                        boolean uiSwitch, final PurchaseListener listener) {
		LOG.infoWithArgs("onPurchaseFinished:[{}, {}, {}, {}, {}]", item, result, receipt, uiSwitch, listener);
		if (uiSwitch) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					handlePurchaseFinished(item, result, receipt, listener);
				}
			});
		} else {
			handlePurchaseFinished(item, result, receipt, listener);
		}
	}

	private final void handlePurchaseFinished(final PurchasableItem item, final IapResult result,
	                                          final Receipt receipt, final PurchaseListener listener) {
		LOG.infoWithArgs("innerPurchaseFinished:[{}, {}, {}, {}]", item, result, receipt, listener);

		// Only a non-null successful result stores the receipt. A failed or null result leaves the
		// stored list alone and notifies at once.
		if (result != null && result.isSuccess()) {
			/*
			 * 购买成功了，需要进行交易后续的处理
			 */
			if (processor != null) {
				// Listeners hear of the purchase only from onComplete, after the queue finishes
				// the PURCHASE task. The receipt is stored first, so snapshotReceipts called from
				// a listener already includes it.
				processor.executeSingle(receipt, BillingTask.TaskType.PURCHASE, new TaskQueue.CompletionCallback() {
					@Override
					public void onComplete() {
						LOG.infoWithArgs("innerPurchaseFinished -> onProcessFinished:[{}, {}, {}, {}]", item, result, receipt, listener);
						/*
						 * 在进行后续的处理结束后，更新最新的Receipt数据
						 */
						addReceipt(result, receipt);
						notifyPurchaseFinished(item, result, receipt, listener);
					}
				});
			} else {
				/*
				 * 不需要进行后续的处理，但是也要更新数据，
				 */
				addReceipt(result, receipt);
				notifyPurchaseFinished(item, result, receipt, listener);
			}
		} else {
			/*
			 * 购买过程不成功，那么直接返回结果
			 */
			notifyPurchaseFinished(item, result, receipt, listener);
		}
	}

	private void addReceipt(final IapResult result, final Receipt receipt) {
		// A null receipt is also skipped. Receipts are appended without a duplicate check, so one
		// reported twice is stored twice.
		if (result != null && result.isSuccess() && receipt != null) {
			/*
			 * 将Receipt添加到已购买记录中
			 */
			receipts.add(receipt);
		}
	}

	protected final void onQueryFinished(final IapResult result, final List<Receipt> receipts, boolean uiSwitch,
	                                     final QueryListener listener) {
		LOG.infoWithArgs("onQueryFinished:[{}, {}, {}, {}]", result, receipts, uiSwitch, listener);
		if (uiSwitch) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					handleQueryFinished(result, receipts, listener);
				}
			});
		} else {
			handleQueryFinished(result, receipts, listener);
		}
	}

	private final void handleQueryFinished(final IapResult result, final List<Receipt> receipts, final QueryListener listener) {
		LOG.infoWithArgs("innerOnQueryFinished:[{}, {}, {}]", result, receipts, listener);

		// On success the stored list is replaced by the query's receipts. On failure it is kept,
		// and listeners receive the stored list rather than the receipts passed in.
		if (result != null && result.isSuccess()) {
			/*
			 * 查询成功了，对查询到的订单进行处理
			 */
			if (processor != null) {
				processor.executeAll(receipts, BillingTask.TaskType.QUERY, new TaskQueue.CompletionCallback() {
					@Override
					public void onComplete() {
						LOG.infoWithArgs("innerOnQueryFinished -> onProcessFinished:[{}, {}, {}]", result, receipts, listener);
						replaceReceipts(result, receipts);
						notifyQueryFinished(result, receipts, listener);
					}
				});
			} else {
				replaceReceipts(result, receipts);
				notifyQueryFinished(result, receipts, listener);
			}
		} else {
			/*
			 * 查询不成功，直接返回结果
			 */
			LOG.info("innerOnQueryFinished -> no ReceiptProcessor");
			notifyQueryFinished(result, receipts, listener);
		}
	}

	private void replaceReceipts(final IapResult result, final List<Receipt> receipts) {
		// Clears before adding, so a successful query with a null list leaves nothing stored. For
		// example, stored [A, B] and queried [B, C] end as [B, C].
		if (result != null && result.isSuccess()) {
			/*
			 * 更新当前订单列表
			 */
			this.receipts.clear();
			if (receipts != null) {
				this.receipts.addAll(receipts);
			}
		}
	}

	/**
	 * 使用给定的参数回调Listener事件。
	 *
	 * @param result   操作结果
	 * @param listener 传入的外部监听器
	 */
	private void notifySetupFinished(IapResult result, SetupListener listener) {
		LOG.infoWithArgs("notifySetupFinished:[{}, {}]", result, listener);
		// The caller's listener is told first, then each registered CompositeListener in the order
		// added. A listener present in both places is notified twice.
		if (listener != null) {
			listener.onSetupFinished(result);
		}
		for (CompositeListener l : listeners) {
			l.onSetupFinished(result);
		}
	}

	/**
	 * 使用给定的参数回调Listener事件。
	 */
	private void notifyPurchaseFinished(PurchasableItem item, IapResult result, Receipt receipt, PurchaseListener listener) {
		LOG.infoWithArgs("notifyPurchaseFinished:[{}, {}, {}, {}]", item, result, receipt, listener);
		if (listener != null) {
			listener.onPurchaseFinished(item, result, receipt);
		}
		for (CompositeListener l : listeners) {
			l.onPurchaseFinished(item, result, receipt);
		}
	}

	/**
	 * 回调查询结果事件，回调时返回本地保存的订单列表。
	 */
	private void notifyQueryFinished(IapResult result, List<Receipt> receipts, QueryListener listener) {
		LOG.infoWithArgs("notifyQueryFinished:[{}, {}, {}]", result, receipts, listener);
		// One snapshot is taken and the same ReceiptList goes to every listener. It reflects the
		// stored list after any replacement.
		final ReceiptList receiptList = snapshotReceipts();
		if (listener != null) {
			/*
			 * 回调时返回本地保存的订单列表
			 */
			listener.onQueryFinished(result, receiptList);
		}
		for (CompositeListener l : listeners) {
			l.onQueryFinished(result, receiptList);
		}
	}

	/**
	 * Each override lets the base tracker update its state map first and then calls the matching
	 * protected hook. As a result, getCurrentActivity inside onActivityResumed2 already sees that
	 * activity as resumed. Save-instance-state events are not forwarded.
	 */
	private class ActivityObserver extends ActivityTracker {

		public ActivityObserver(Context context) {
			super(context);
			LOG.infoWithArgs("ActivityManagerWrapper created:[{}]", context);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			LOG.infoWithArgs("-> onActivityCreated:[{}, {}]", activity, savedInstanceState);
			super.onActivityCreated(activity, savedInstanceState);
			BaseIapController.this.onActivityCreated2(activity, savedInstanceState);

		}

		@Override
		public void onActivityStarted(Activity activity) {
			LOG.infoWithArgs("-> onActivityStarted:[{}]", activity);
			super.onActivityStarted(activity);
			BaseIapController.this.onActivityStarted2(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			LOG.infoWithArgs("-> onActivityResumed:[{}]", activity);
			super.onActivityResumed(activity);
			BaseIapController.this.onActivityResumed2(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			LOG.infoWithArgs("-> onActivityPaused:[{}]", activity);
			super.onActivityPaused(activity);
			BaseIapController.this.onActivityPaused2(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			LOG.infoWithArgs("-> onActivityStopped:[{}]", activity);
			super.onActivityStopped(activity);
			BaseIapController.this.onActivityStopped2(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			LOG.infoWithArgs("-> onActivityDestroyed:[{}]", activity);
			super.onActivityDestroyed(activity);
			BaseIapController.this.onActivityDestroyed2(activity);
		}

	}

}
