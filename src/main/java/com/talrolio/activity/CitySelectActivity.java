/*
 * Lets the user pick a city from a list loaded off the UI thread, while AMap location updates run
 * alongside and each fix is saved through AppUtils. initData starts location, schedules this
 * activity's run() for 12 seconds later and starts LoadCityListTask, which stores the server reply
 * in mCityListResultBean for the task listener. run() stops location only if no fix has arrived by
 * then, and onPause stops it in any case. A tapped row is saved as the current city, then either
 * forwarded to HomeActivity on the welcome path or returned to the caller.
 */
package com.talrolio.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.CityListResultBean;
import com.talrolio.data.LocationData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener ,AMapLocationListener,Runnable {
	Titlebar titlebar;
	LoadingView pb_load;
	ListView lv_citylist;
	CityListAdapter adapter;
	CityListResultBean mCityListResultBean;
	View view;
	Animation animation;
	/**
	 * onItemClick reads the tapped city from this list by row position, so it must hold the same
	 * items, in the same order, as the adapter shows.
	 */
	List<CitiesBean> list = new ArrayList<CitiesBean>();
	CitiesBean bean = null;
	String code = "";
	String value = "";
	String C_u_id = "";
	/**
	 * True when opened from the welcome flow: the back title button is hidden and a pick opens
	 * HomeActivity instead of returning a result.
	 */
	private boolean isWelcome=false;
	RelativeLayout reflash_layout;
	ImageView reflash_btn;
	/**
	 * Set to null by stopLocation, so a later stop from run() or onPause does nothing.
	 */
	private LocationManagerProxy mLocationManagerProxy=null;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_city_select;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) this.getViewById(R.id.titlebar);
		pb_load=(LoadingView) this.getViewById(R.id.pb_load);
		reflash_layout=(RelativeLayout) this.getViewById(R.id.reflash_layout);
		reflash_btn=(ImageView) this.getViewById(R.id.reflash_btn);
		lv_citylist = (ListView) this.getViewById(R.id.lv_citylist);
		view = LayoutInflater.from(this).inflate(R.layout.foot, null);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// code, value, C_u_id and coachName are only read back on the welcome path, where they are
		// forwarded to HomeActivity.
		isWelcome = getIntent().getBooleanExtra("isWelcome", false);
		code = getIntent().getStringExtra("code");
		value = getIntent().getStringExtra("value");
		C_u_id = getIntent().getStringExtra("C_u_id");
		lv_citylist.setOnItemClickListener(this);
		bean = AppUtils.getCurrentCity(this);
		// 开启定位，12 秒内仍未定位成功则由 run() 停止
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests updates from the "lbs" provider every 2000 ms with a 10 metre minimum distance,
		// delivered to onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", 2000, 10, this);
		mLocationManagerProxy.setGpsEnable(true);
		// This activity is the Runnable, so run() fires after 12000 ms unless onDestroy removes it
		// first.
		handler.postDelayed(this, 12000);
		loadCityList();
		pb_load.setVisibility(View.VISIBLE);
		reflash_btn.setOnClickListener(this);
		if(isWelcome){
			titlebar.tv_main_title_left.setVisibility(View.GONE);
		}
		titlebar.setLeftClickListener(this);
	}

	private void loadCityList() {
		LoadCityListTask task = new LoadCityListTask();
		task.setListener(listener);
		task.execute();
	}

	/**
	 * One listener instance serves the first load and every refresh started from reflash_btn.
	 */
	private TaskListener listener= new CityListLoadListener(this);

	/**
	 * Caches the row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView nameView;
		ImageView icon;

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			this.finish();
			break;
		case R.id.reflash_btn:
			// Built on the first refresh tap and reused on every later tap.
			if(animation==null){
				animation=AnimationHelper.createAnimation();
			}
			reflash_btn.startAnimation(animation);
			loadCityList();
			break;
		default:
			break;
		}
	}

	class CityListAdapter extends BaseAdapter {
		private List<CitiesBean> items;
		private Context context;

		public CityListAdapter(Context context, List<CitiesBean> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_citylist_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(items.get(position).getCity_name());
			if (items.get(position).isSelect()) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
				// whether ticked or not.
				holder.icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isWelcome) {// 欢迎页面
			AppUtils.saveCity(list.get(position),this);
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("value", value);
			intent.putExtra("C_u_id", C_u_id);
			intent.putExtra("coachName", getIntent().getStringExtra("coachName"));
			intent.putExtra("isWelcome", true);
			startActivity(intent);
			finish();
		} else {//其他页面
			CitiesBean bean = AppUtils.getCurrentCity(this);
			// Picking the city already saved finishes without setting a result; a different city
			// is saved first and reported with result code 11001.
			if (bean != null && bean.getCity_name().equals(list.get(position).getCity_name())) {
				finish();
			} else {
				AppUtils.saveCity(list.get(position),this);
				setResult(11001);
				finish();
			}
		}
	}


	/**
	 * Fixes arrive through the AMapLocation overload below; this overload and the provider
	 * callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private Handler handler = new Handler();
	/**
	 * Last non-null fix; run() checks it to decide whether location is still waiting.
	 */
	private AMapLocation aMapLocation;
	class LoadCityListTask extends BaseTask{
		private LoadCityListTask() {
			super();
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api=new MyssxfApi(CitySelectActivity.this);
			// Returns OK whatever getCities yields, so success has to be judged from
			// mCityListResultBean rather than the result code.
			mCityListResultBean=api.getCities();
			return TaskResult.OK;
		}
		
	}

	@Override
	public void run() {
		// 仍未定位成功时停止定位
		if(aMapLocation==null){
			stopLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Each non-null fix overwrites the saved location, flagged as located, with its latitude,
		// longitude and city name.
		if (aMapLocation != null) {
			this.aMapLocation=aMapLocation;
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();

			String cityName = aMapLocation.getCity();// 城市信息
			LocationData data = new LocationData();
			data.setLatitude(geoLat);
			data.setLongitude(geoLng);
			data.setCityName(cityName);
			data.setLocation(true);
			AppUtils.saveLocation(CitySelectActivity.this, data);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending run() so it cannot fire after the activity is gone.
		handler.removeCallbacks(this);
		super.onDestroy();
	}
	
	private void stopLocation(){
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(CitySelectActivity.this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy=null;
	}

}
