/*
 * Binds business search results to rows that show a name, distance from the stored location, an
 * optional category, sub-region, promotion tags, prices, badge icons and an average score. The
 * constructor copies the category table from AppUtils.getStaticData once, and every bind looks up
 * category names by category_id in that copy. getView reuses rows through SearchViewHolder and
 * sets text and visibility from the current item. setItems only replaces the list reference,
 * without notifying observers.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	List<BusinessBean> list;
	Context context;
	boolean isShowCategories=false;
	/**
	 * Stays empty when no static data is stored, which sends getView into the branch that hides
	 * the category.
	 */
	private List<CategoriesBean> categories=new ArrayList<CategoriesBean>();
	GetStaticData mGetStaticData;

	public SearchAdapter(Context context, List<BusinessBean> list, boolean isShowCategories) {
		this.context = context;
		this.list = list;
		this.isShowCategories = isShowCategories;
		mGetStaticData = AppUtils.getStaticData(context);
		
		if (mGetStaticData != null) {
			categories.clear();
			categories.addAll(mGetStaticData.getCategories());
		}
	}

	/**
	 * Swaps only the reference; the category table loaded in the constructor is not refreshed.
	 */
	public void setItems(List<BusinessBean> list) {
		this.list = list;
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

	@Override
	public View getView(int position, View converView, ViewGroup arg2) {
		SearchViewHolder viewHolder;
		if (converView==null) {
			converView=LayoutInflater.from(context).inflate(R.layout.adapter_business_item,null); 
			viewHolder=new SearchViewHolder();
			viewHolder.nameText=(TextView) converView.findViewById(R.id.tv_name);
			viewHolder.price=(TextView) converView.findViewById(R.id.tv_businesslist_price);
			viewHolder.promotePrice=(TextView) converView.findViewById(R.id.tv_businesslist_promote_price);
			viewHolder.area=(TextView) converView.findViewById(R.id.tv_businesslist_area);
			viewHolder.distance=(TextView) converView.findViewById(R.id.tv_businesslist_distance);
			viewHolder.category=(TextView) converView.findViewById(R.id.tv_category);
			viewHolder.score=(TextView) converView.findViewById(R.id.tv_score);
			viewHolder.oftenIcon=(ImageView) converView.findViewById(R.id.isoften);
			viewHolder.vipIcon=(ImageView) converView.findViewById(R.id.isVip);
			viewHolder.clubIcon=(ImageView) converView.findViewById(R.id.isClub);
			viewHolder.priceLayout=(LinearLayout) converView.findViewById(R.id.llt_price);
			viewHolder.promoteLayout=(LinearLayout) converView.findViewById(R.id.llt_promote);
			viewHolder.noPrice=(TextView)converView.findViewById(R.id.tv_no_price);
			viewHolder.promoteScroll=(HorizontalScrollView) converView.findViewById(R.id.hs_promote);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(SearchViewHolder) converView.getTag();
		}
		viewHolder.nameText.setText(list.get(position).getName());
		// Makes the tag scroller unfocusable both normally and in touch mode, so it does not take
		// focus away from the row.
		viewHolder.promoteScroll.setFocusable(false);
        viewHolder.promoteScroll.setFocusableInTouchMode(false);
		// Coordinates arrive as strings, and Double.valueOf throws on a null or non-numeric value,
		// so every item needs both fields parseable.
		double endLongitude=Double.valueOf(list.get(position).getLongitude());
		double endLatitude=Double.valueOf(list.get(position).getLatitude());
		LocationData locationData=AppUtils.getLocationData(context);
		if (locationData!=null) {
			double startLongitude=locationData.getLongitude();
			double startLatitude=locationData.getLatitude();
			// A stored location of exactly (0.0, 0.0) counts as no fix, so the distance is hidden
			// just as when no location is stored.
			if (startLongitude==0.0 && startLatitude==0.0) {
				viewHolder.distance.setVisibility(View.GONE);
			}else{
				viewHolder.distance.setVisibility(View.VISIBLE);
                viewHolder.distance.setText(PriceFormatter.formatDecimal(2,PriceFormatter.getDistance(endLongitude, endLatitude,startLongitude,startLatitude))+"");
			}
		}else{
			viewHolder.distance.setVisibility(View.GONE);
		}
		String category_id=list.get(position).getCategory_id();
		if(isShowCategories){
		// Looks up the name by category_id. If several entries match, the last one wins, and if
		// none matches, the text is left as the reused row had it.
		if (categories.size()>0&&null!=category_id) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getCategory_id().equals(category_id)) {
					viewHolder.category.setText(""+categories.get(i).getCategory_name()+"");
				}
			}
		}else{
			viewHolder.category.setVisibility(View.GONE);
		}
		}else{
			viewHolder.category.setVisibility(View.GONE);
		}
		if (list.get(position).getSub_region()==null||list.get(position).getSub_region().equals("")) {
			viewHolder.area.setText("");
		}else{
			viewHolder.area.setText(""+list.get(position).getSub_region()+"");
		}
		if(list.get(position).getPromote_list()!=null&&list.get(position).getPromote_list().size()>0){
			viewHolder.promoteScroll.setVisibility(View.VISIBLE);
			// Clears the reused row's tags first. Each new tag is inserted at index 0, so tags
			// appear in reverse order; for example, ["A","B"] shows B then A.
			viewHolder.promoteLayout.removeAllViews();
			for (int i = 0; i < list.get(position).getPromote_list().size(); i++) {
				RelativeLayout relativeOne=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.promote_item,null);
				relativeOne.setPadding(3, 0, 3, 0);
				TextView promoteOne=(TextView) relativeOne.findViewById(R.id.tv_promote);
				promoteOne.setText(list.get(position).getPromote_list().get(i));
				viewHolder.promoteLayout.addView(relativeOne, 0);
			}
		}else{
			viewHolder.promoteScroll.setVisibility(View.GONE);
		}
		// Three price cases apply. A positive promote price shows it, with a positive list price
		// struck through beside it. Otherwise a positive list price shows alone in the
		// promote-price view. Otherwise the no-price text replaces the price block, which goes
		// INVISIBLE and keeps its space. For example, promote "8.5" and price "12" show 8.5 and a
		// crossed-out 12; Float.valueOf throws on a non-numeric string.
		if (list.get(position).getPromote_price()!=null&&Float.valueOf(list.get(position).getPromote_price())>0) {
			viewHolder.priceLayout.setVisibility(View.VISIBLE);
			viewHolder.noPrice.setVisibility(View.GONE);
			float promotePriceFloat=Float.valueOf(list.get(position).getPromote_price());
			viewHolder.promotePrice.setText(""+PriceFormatter.formatPrice(promotePriceFloat)+"");
			if (list.get(position).getPrice()!=null&&Float.valueOf(list.get(position).getPrice())>0) {
				float priceFloat=Float.valueOf(list.get(position).getPrice());
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.price.setText(""+PriceFormatter.formatPrice(priceFloat)+"");
			}else{
				viewHolder.price.setVisibility(View.GONE);
			}
		}else if (list.get(position).getPrice()!=null&&Float.valueOf(list.get(position).getPrice())>0) {
			viewHolder.priceLayout.setVisibility(View.VISIBLE);
			viewHolder.price.setVisibility(View.GONE);
			float priceFloat=Float.valueOf(list.get(position).getPrice());
			viewHolder.promotePrice.setText(""+PriceFormatter.formatPrice(priceFloat)+"");
			viewHolder.noPrice.setVisibility(View.GONE);
		}else{
			viewHolder.promotePrice.setText("0");
			viewHolder.priceLayout.setVisibility(View.INVISIBLE);
			viewHolder.noPrice.setVisibility(View.VISIBLE);
		}
		// The VIP badge takes precedence: is_card_user "1" shows it and hides the often icon
		// whatever is_often holds. Otherwise the often icon shows only when is_often is "1", and a
		// null in either field counts as not "1".
		if (list.get(position).getIs_card_user()!=null) {
			if (list.get(position).getIs_card_user().equals("1")) {
				viewHolder.vipIcon.setVisibility(View.VISIBLE);
				viewHolder.oftenIcon.setVisibility(View.GONE);
			}else{
				viewHolder.vipIcon.setVisibility(View.GONE);
				if (list.get(position).getIs_often()!= null) {
					if (list.get(position).getIs_often().equals("1")) {
						viewHolder.oftenIcon.setVisibility(View.VISIBLE);
					}else{
						viewHolder.oftenIcon.setVisibility(View.GONE);
					}
				}else{
					viewHolder.oftenIcon.setVisibility(View.GONE);
				}
			}
		}else{
			viewHolder.vipIcon.setVisibility(View.GONE);
			if (list.get(position).getIs_often()!= null) {
				if (list.get(position).getIs_often().equals("1")) {
					viewHolder.oftenIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.oftenIcon.setVisibility(View.GONE);
				}
			}else{
				viewHolder.oftenIcon.setVisibility(View.GONE);
			}
		}
		// Only the value 1 shows the club icon; any other number hides it.
		if (list.get(position).getIs_support_club()==1) {
			viewHolder.clubIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.clubIcon.setVisibility(View.GONE);
		}
		// Shows the average as plain number text; zero or a negative average hides the score.
		if(list.get(position).getComment_avg()>0){
			viewHolder.score.setVisibility(View.VISIBLE);
			viewHolder.score.setText(list.get(position).getComment_avg()+"");
		}else{
			viewHolder.score.setVisibility(View.GONE);
		}
		return converView;
	}
	class SearchViewHolder{
		LinearLayout priceLayout,promoteLayout;
		TextView nameText,distance,price,promotePrice,area,category,score,noPrice;
		ImageView oftenIcon,vipIcon,clubIcon;
		HorizontalScrollView promoteScroll;
	}
}
