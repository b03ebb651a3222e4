/*
 * Binds a list of sale items to promotion rows and, for rows whose status is 2, runs a live
 * countdown for that row. getView reuses rows through PromotionViewHolder. It first stops any
 * countdown still tied to that holder with stopCountdowns, then fills the text, the image and the
 * views that depend on status. Each countdown is a CountdownThread that ticks once a second and
 * posts a Message to its CountdownHandler, which writes the hours, minutes and seconds on the main
 * looper. thread_list is the shared registry that links a holder's identity hash to its running
 * thread, and stopCountdowns(null) ends every registered thread.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetSaleListData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionListAdapter extends BaseAdapter {
	private List<GetSaleListData> list;
	private Activity mContext;
	/**
	 * Registry of live countdowns, where each entry pairs a holder's hashCode with its thread;
	 * getView adds and removes entries and stopCountdowns removes them.
	 */
	List<ThreadEntry> thread_list = new ArrayList<ThreadEntry>();

	public PromotionListAdapter(Context context, List<GetSaleListData> list) {
		this.list = list;
		this.mContext = (Activity) context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resizes the image's existing LayoutParams object in place to 15/16 of the screen width at a
	 * 2:1 ratio. For example, a 1080-pixel screen gives 15*1080/16 = 1012 (integer division) by
	 * 506; getView ignores the returned object.
	 */
	public ViewGroup.LayoutParams getParams(PromotionViewHolder promotionViewHolder) {

		ViewGroup.LayoutParams params = promotionViewHolder.image.getLayoutParams();
		params.width = 15 * AppUtils.getScreenWidth(mContext)
				/ 16;
		params.height = params.width / 2;
		return params;
	}

	/** 停止并移除该行（holder 为 null 时为全部）的倒计时线程 */
	public void stopCountdowns(PromotionViewHolder holder) {
		// Walks backwards so that removing an entry does not shift the next index still to be
		// checked. Clearing running both ends the thread's loop and makes its handler drop any
		// ticks still queued.
		for (int i = thread_list.size() - 1; i >= 0; i--) {
			if (holder == null || thread_list.get(i).getThreadId() == holder.hashCode()) {
				thread_list.remove(i).getCountdownThread().running = false;
			}
		}
	}

	public class PromotionViewHolder {
		TextView name, content, dateLeft, price, promotePrice,hour,minute,second;
		ImageView image,saleOutImage;
		LinearLayout countLayout;
	}

	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		PromotionViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_promotion_list_item, null);
			viewHolder = new PromotionViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.dateLeft = (TextView) convertView.findViewById(R.id.tv_date_left);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.promotePrice = (TextView) convertView.findViewById(R.id.tv_promote_price);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.saleOutImage=(ImageView) convertView.findViewById(R.id.img_saleout);
			viewHolder.hour=(TextView) convertView.findViewById(R.id.tv_hour);
			viewHolder.minute=(TextView) convertView.findViewById(R.id.tv_minute);
			viewHolder.second=(TextView) convertView.findViewById(R.id.tv_second);
			viewHolder.countLayout=(LinearLayout) convertView.findViewById(R.id.llt_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PromotionViewHolder) convertView.getTag();
		}

		// Runs before binding so that a reused holder stops receiving ticks from the countdown of
		// the row it showed before.
		stopCountdowns(viewHolder);
		getParams(viewHolder);
		ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), viewHolder.image,
				ImageOptions.getDefaultOptions());
		viewHolder.name.setText(list.get(position).getGoods_name());
		viewHolder.content.setText(list.get(position).getDescription());
		viewHolder.dateLeft.setText(list.get(position).getPromote_end_date()+"");
		viewHolder.price.setText(PriceFormatter.formatPrice(list.get(position).getPrice()) + "");
		viewHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.promotePrice.setText(PriceFormatter.formatPrice(list.get(position).getPromote_price())
				+ "");
		
		// Status picks one of three displays: 0 shows the sold-out image, 1 shows the end date and
		// 2 shows the live countdown. Any other value leaves these views as the reused row had
		// them.
		if(list.get(position).getStatus()==0){
			viewHolder.saleOutImage.setVisibility(View.VISIBLE);
			viewHolder.dateLeft.setVisibility(View.INVISIBLE);
			viewHolder.countLayout.setVisibility(View.GONE);
		}else if(list.get(position).getStatus()==1){
			viewHolder.saleOutImage.setVisibility(View.GONE);
			viewHolder.dateLeft.setVisibility(View.VISIBLE);	
			viewHolder.countLayout.setVisibility(View.GONE);
		}else if(list.get(position).getStatus()==2){
			viewHolder.saleOutImage.setVisibility(View.GONE);
			viewHolder.dateLeft.setVisibility(View.INVISIBLE);	
			viewHolder.countLayout.setVisibility(View.VISIBLE);
			long currentTime=System.currentTimeMillis();
			// The difference is cast to int, and CountdownThread treats it as seconds; a zero or
			// negative value makes the thread exit at once without posting any tick.
			int remaining = (int) (list.get(position).getStart_date()-AppUtils.getCurrentTime(mContext));  
			// currentTime becomes the thread's name, which the loop below uses to tell this call's
			// new thread apart from older threads of the same holder.
			CountdownThread threadCountDown = new CountdownThread(viewHolder,remaining,currentTime);  
			threadCountDown.start(); 
			ThreadEntry  threadEntry=new ThreadEntry();
			threadEntry.setThreadId(viewHolder.hashCode());
			threadEntry.setCountdownThread(threadCountDown);
			thread_list.add(threadEntry);
			if(thread_list.size()>0){
				//判断当前缓存并更新结束线程
				int pos=-1;
				// Stops each thread registered for this holder whose name differs from
				// currentTime, but only the last such index found is removed from the list.
				for (int i = 0; i < thread_list.size(); i++) {
					if(viewHolder.hashCode()==thread_list.get(i).getThreadId()){
						if(!thread_list.get(i).getCountdownThread().getName().equals(currentTime+"")){
							thread_list.get(i).getCountdownThread().running=false;
							pos=i;
						}
					}
				}
				if(pos>=0){
					thread_list.remove(pos);
				}
			}
		}
		return convertView;
	}  
	
	public class CountdownThread extends Thread {  
		  
	    private int remaining=0;
	    int hours=0,minutes=0,seconds=0;
	    String title="",subtitle="",extra="";
	    PromotionViewHolder holder;
	   long startTime;
	    private volatile boolean running=true; 
		  
	    private Handler handler = new CountdownHandler(this);  
		  
	    /**
	     * Splits the remaining seconds into fields; for example, 3725 gives hours 1, minutes 2 and
	     * seconds 5.
	     */
	    public CountdownThread(PromotionViewHolder holder,int remaining,long startTime){  
	        this.remaining = remaining;  
	        this.holder=holder;
	        hours=(int) (remaining/3600);
	    	minutes=(int) ((remaining%3600)/60);
	    	seconds=(int) (((remaining%3600)%60)%60);
			setName(startTime+"");
			this.startTime=startTime;
	    }  
		  
	    @Override  
	    public void run() {  
	        // Each pass counts down one second, borrowing from minutes and hours when a field
	        // reaches zero. For example, 1:00:00 sets hours to 0 and minutes to 60, and the
	        // following decrements give 0:59:59.
	        while (running&&remaining > 0) {  
	        	if(seconds==0){
	        		if(minutes==0){
	        			if(hours==0){
	        				break;
	        			}else{
	        				hours--;
	        				minutes=60;
	        			}
	        		}
	        		minutes--;
	        		seconds=60;
	        	}
	        	seconds--;
	        	remaining--;
	            Message message = new Message();  
	            
	            // arg1 of 0 marks the tick that reaches 0:00:00, which tells the handler to
	            // replace the countdown with the end-date text.
	            if(hours==0&&minutes==0&&seconds==0){
	            	message.arg1=0;
	            }else{
	            	message.arg1=1;
	            }
	            handler.sendMessage(message);  
	            try {  
	                sleep(1000);  
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	            if(remaining == 0){  
	                break;  
	            }  
	        }  
	    }  
	}  
	 
	 public class ThreadEntry implements Serializable {
			private static final long serialVersionUID = 1L;
			int threadId;
			CountdownThread countdownThread;
			
			public int getThreadId() {
				return threadId;
			}

			public void setThreadId(int threadId) {
				this.threadId = threadId;
			}

			public CountdownThread getCountdownThread() {
				return countdownThread;
			}

			public void setCountdownThread(CountdownThread countdownThread) {
				this.countdownThread = countdownThread;
			}

			
		}

	/** 倒计时每秒更新一行的时、分、秒；结束时该行改为显示截止日期 */
	static class CountdownHandler extends Handler {
		final CountdownThread thread;

		CountdownHandler(CountdownThread thread) {
			// Bound to the main looper so that handleMessage changes the views on the UI thread,
			// even though the countdown thread sends the messages.
			super(Looper.getMainLooper());
			this.thread = thread;
		}

		@Override
		public void handleMessage(Message msg) {
			// A thread that stopCountdowns has stopped may still have messages queued; returning
			// here keeps them from writing to a holder that now shows another row.
			if (!thread.running) {
				return;
			}
			thread.holder.hour.setText(String.format("%02d", thread.hours));
			thread.holder.minute.setText(String.format("%02d", thread.minutes));
			thread.holder.second.setText(String.format("%02d", thread.seconds));
			if (msg.arg1 == 0) {
				thread.holder.countLayout.setVisibility(View.GONE);
				thread.holder.dateLeft.setVisibility(View.VISIBLE);
			}
		}
	}
}
