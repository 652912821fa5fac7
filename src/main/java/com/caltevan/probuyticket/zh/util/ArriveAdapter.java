/*
 * Backs a station list that is grouped by initial letter, shows a header at the start of each
 * letter group, and narrows itself to what the user types. The constructor stores the caller's
 * rows and calls getPy. getPy has orderList sort the rows into sationList by the first letter of
 * "en_name", then builds the parallel name list that the filter searches and the letter tables
 * used for jumping. The filter scans the full sorted list in allList and replaces sationList with
 * the matches, and getCount, getItem and getView read whatever sationList currently holds.
 */
package com.caltevan.probuyticket.zh.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caltevan.probuyticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**通用适配器类
 * @param <T>
 */
public class ArriveAdapter<T> extends BaseAdapter  implements Filterable,SectionIndexer{
	private ArrayFilter mFilter;
	/**
	 * The full sorted list, which every filter searches instead of the possibly narrowed
	 * sationList; its indexes line up with mOriginalValues.
	 */
	private ArrayList<Map<String, String>> allList;
	private List<String> mOriginalValues;
	/**
	 * The rows on display: the sorted list after construction, then each filter result.
	 */
	public ArrayList<Map<String, String>> sationList;
	public String[] sections;// 存放存在的汉语拼音首字母
	public List<Set<String>> pinyinList;// 城市的每个汉字的汉语拼音集合
	private ArrayList<Map<String, String>> mlist= new ArrayList<Map<String, String>>();;
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private LayoutInflater inflater;
	private int maxMatch = 10;
	private final Object mLock = new Object();
	private List<String> mObjects;
	private Boolean bl=false;
	/**
	 * When false, getView hides every letter header.
	 */
	public Boolean findBl=true;
	

	/**
	 * cityList is cast rather than copied, so it must be an ArrayList; rows are read by the keys
	 * "station", "en_name", "full_name" and "position".
	 */
	public ArriveAdapter(Context context, List<Map<String, String>> cityList,Boolean bl) {
		inflater = LayoutInflater.from(context);
		mlist=(ArrayList<Map<String, String>>) cityList;
		this.bl=bl;
		sationList = new ArrayList<Map<String, String>>();
		getPy();
	}
	
	
	/**
	 * Rebuilds sationList, mOriginalValues, allList, sections and alphaIndexer together from
	 * mlist, so calling it again discards any filter result.
	 */
	public void getPy(){
		orderList();
		this.mOriginalValues = new ArrayList<String>();
		for (int i = 0; i < sationList.size(); i++) {
			String station = sationList.get(i).get("station");
			station=station.replace("(", "");
			station=station.replace(")", "");
			// Parentheses are removed so typed text is compared with the bare station name.
			mOriginalValues.add(station);
		}

		this.allList = this.sationList;
		alphaIndexer = new HashMap<String, Integer>();
		// One slot per row; only the first row of each letter group gets its letter, and the other
		// slots stay null.
		this.sections = new String[this.sationList.size()];

		for (int i = 0; i < this.sationList.size(); i++) {
			String previousName = " ";
			if (i - 1 >= 0) {
				previousName = getAlpha(this.sationList.get(i - 1).get("en_name"));
			}
			String name = getAlpha(this.allList.get(i).get("en_name"));
			// Row 0 always opens a group because getAlpha never returns the " " seed, so initials
			// B, B, C give sections[0]="B" and sections[2]="C".
			if (!previousName.equals(name)) {
				alphaIndexer.put(name, i);
				this.sections[i] = name;
			}
		}
	}
	
	@Override
	public int getCount() {
		return sationList.size();
	}

	@Override
	public Object getItem(int position) {
		return sationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_based, null);
			holder.tvCity=(TextView) convertView.findViewById(R.id.item_based_city);
			holder.tvStation=(TextView) convertView.findViewById(R.id.item_based_station);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.item_based_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


			// Applies getPy's header rule to the current sationList, so after filtering the
			// headers follow the filtered rows.
			Map<String, String> map = sationList.get(position);
			String stationName = map.get("station");
			String citypos = map.get("position");
			String letter = getAlpha(sationList.get(position).get("en_name"));
			String previousLetter = "";
			if (position - 1 >= 0) {
				previousLetter = getAlpha(sationList.get(position-1).get("en_name"));
			} else {
				previousLetter = " ";
			}
			holder.tvCity.setText(stationName);
			// The row's "position" value is stored on the city view's tag.
			holder.tvCity.setTag(citypos);
			holder.tvStation.setText("");

			if (!previousLetter.equals(letter)&&findBl) {
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(letter);
			} else {
				holder.tvTitle.setVisibility(View.GONE);
			}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvCity;
		public TextView tvStation;
		public TextView tvTitle;
	}

	/**
	 * Returns the first non-blank character upper-cased if it is an ASCII letter, and "#"
	 * otherwise, including for null or blank input, so " beijing" gives "B".
	 */
	private String getAlpha(String str) {
		if (str==null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();


			ArrayList<Map<String, String>> newlist = new ArrayList<Map<String, String>>();

			// prefix must be non-null because toString is called on it, and an empty prefix
			// matches every row through the substring test.
			if (mOriginalValues != null&&mOriginalValues.size()!=0) {

				String prefixString = prefix.toString().toLowerCase();

				final List<String> values = mOriginalValues;
				final int count = mOriginalValues.size();

				for (int i = 0; i < count; i++) {
					final String name = values.get(i).toString().toLowerCase();
					String namepy = allList.get(i).get("full_name").toLowerCase();
					Boolean keyFlag = true;
					// 输入的字符依次出现，中间可隔任意非数字字符
					String patternStr = "[^0-9]*";
					for (int j = 0; j < prefixString.length(); j++) {
						// Each typed character is quoted so regex symbols match literally. "bj"
						// becomes [^0-9]*b[^0-9]*j[^0-9]*, which must span the whole lower-cased
						// "full_name", so a name containing a digit never matches this way.
						patternStr = patternStr + Pattern.quote(String.valueOf(prefixString.charAt(j))) + "[^0-9]*";
					}
					Pattern pattern = Pattern.compile(patternStr);
					Matcher m = pattern.matcher(namepy);
					keyFlag = m.matches();
					if (keyFlag) {
						newlist.add(allList.get(i));
					} else if (name.indexOf(prefixString) != -1) {// 文字匹配
						newlist.add(allList.get(i));
					}

				}
			}
			results.values = newlist;
			results.count = newlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {

			 // Replacing sationList leaves allList untouched, so later filters still search every
			 // row.
			 sationList = (ArrayList<Map<String, String>>) results.values;
			 notifyDataSetChanged();
		}

	}

	/**
	 * Collects row indexes for each letter as "@"-joined strings, then emits the buckets from A to
	 * Z, keeping input order inside each bucket. Rows whose initial is "#" fit no bucket and are
	 * dropped. For example, en_names "Cx", "Ax", "Cy" give "1" for A and "0@2" for C, so the order
	 * becomes Ax, Cx, Cy.
	 */
	private void orderList() {
		ArrayList<Map<String, String>> sortedList=new ArrayList<Map<String, String>>() ;
		String[] abc = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z" };
		String[] indexAbc=new String[26];
		for (int i = 0; i < mlist.size(); i++) {
			String codeName=getAlpha(mlist.get(i).get("en_name"));
			for (int j = 0; j < abc.length; j++) {
				if (codeName.equals(abc[j])) {
					if (indexAbc[j]==null||indexAbc[j].equals("")) {
						indexAbc[j]=String.valueOf(i);
					}else {
						indexAbc[j]=indexAbc[j]+"@"+String.valueOf(i);
					}
					break;
				}
			}
		}
		for (int i = 0; i < indexAbc.length; i++) {
			if (indexAbc[i]!=null) {
				String[] indexs=indexAbc[i].split("@");
				for (int j = 0; j < indexs.length; j++) {
					int index=Integer.parseInt(indexs[j]);
					sortedList.add(mlist.get(index));
				}
			}

		}

		sationList=sortedList;
	}
	// 在列表中根据当前指定的拼音首字母获取其位置，用于专程字母列表后的列表跳转
	@Override
	public int getPositionForSection(int section) {
		// '#' maps to the top of the list.
		if (section == '#') {
			return 0;
		} 
		for (int i = 0; i < allList.size(); i++) {
			if (sections[i].toUpperCase().charAt(0) == section)
				return i;
		}
			// Returns -1 when no matching section letter is found.
			return -1;

	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}


	@Override
	public Object[] getSections() {
		return null;
	}
}
