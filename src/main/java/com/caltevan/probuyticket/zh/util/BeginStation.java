/*
 * Backs a departure-city list that is grouped by initial letter, with a header at each new letter
 * and type-ahead filtering. The constructor stores the caller's rows and calls getPy. getPy has
 * orderList sort the rows into sationList by the first letter of "full_name", then builds
 * mOriginalValues (the city names without parentheses, parallel to allList) and the sections and
 * alphaIndexer tables. The filter walks allList and mOriginalValues together and replaces
 * sationList with the matches, which getCount, getItem and getView then read.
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
import java.util.regex.Pattern;

/**通用适配器类
 * @param <T>
 */
public class BeginStation<T> extends BaseAdapter  implements Filterable,SectionIndexer{
	private ArrayFilter mFilter;
	/**
	 * The full sorted list, kept intact through filtering; its indexes match mOriginalValues.
	 */
	private ArrayList<Map<String, String>> allList;
	private List<String> mOriginalValues;
	public ArrayList<Map<String, String>> sationList=new ArrayList<Map<String, String>>();;
	public String[] sections;// 存放存在的汉语拼音首字母
	public List<Set<String>> pinyinList;// 城市的每个汉字的汉语拼音集合
	public ArrayList<Map<String, String>> mlist;
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private LayoutInflater inflater;
	private int maxMatch = 10;
	private final Object mLock = new Object();
	private List<String> mObjects;
	private Boolean bl=false;
	public Boolean findBl=true;
	

	/**
	 * cityList is cast, so it must be an ArrayList; rows are read by the keys "city", "full_name"
	 * and "position".
	 */
	public BeginStation(Context context, List<Map<String, String>> cityList,Boolean bl) {
		inflater = LayoutInflater.from(context);
		mlist=(ArrayList<Map<String, String>>) cityList;
		this.bl=bl;
		sationList = new ArrayList<Map<String, String>>();
		getPy();
	}
	
	
	/**
	 * Sorting must come first, because the name list and the letter tables index into the sorted
	 * sationList; calling this again also discards any filter result.
	 */
	public void getPy(){
		orderList();
		this.mOriginalValues = new ArrayList<String>();
		for (int i = 0; i < sationList.size(); i++) {
			String name = sationList.get(i).get("city");
			name=name.replace("(", "");
			// Parentheses are removed so typed text matches the bare city name.
			name=name.replace(")", "");
			mOriginalValues.add(name);
		}

		this.allList = this.sationList;
		alphaIndexer = new HashMap<String, Integer>();
		this.sections = new String[this.sationList.size()];

		for (int i = 0; i < this.sationList.size(); i++) {
			String previousName = " ";
			if (i - 1 >= 0) {
				previousName = getAlpha(this.sationList.get(i - 1).get("full_name"));
			}
			String name = getAlpha(this.allList.get(i).get("full_name"));
			// A letter is recorded only where it differs from the previous row's letter, and the "
			// " seed never equals a getAlpha result, so row 0 always opens a group.
			if (!previousName.equals(name)) {
				alphaIndexer.put(name, i);
				this.sections[i] = name;
			}
		}
	}

	private List<Set<String>> getHanziSpellList(List<Map<String, String>> rows) {
		List<Set<String>> spellList = new ArrayList<Set<String>>();
		// This replaces mOriginalValues with the names in the order of rows, keeping their parentheses. That
		// changes what the filter searches. It returns one entry per city in the same order.
		mOriginalValues = new ArrayList<String>();
		PinYin4j pin4j = new PinYin4j();
		for (int i = 0; i < rows.size(); i++) {
			String name = rows.get(i).get("city");
			mOriginalValues.add(name);
			Set<String> spell = pin4j.getPinyin(name);
			spellList.add(spell);

		}
		return spellList;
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


			Map<String, String> map = sationList.get(position);
			String cityName = map.get("city");
			String citypos = map.get("position");
			String letter = getAlpha(sationList.get(position).get("full_name"));
			String previousLetter = "";
			if (position - 1 >= 0) {
				previousLetter = getAlpha(sationList.get(position-1).get("full_name"));
			} else {
				previousLetter = " ";
			}
			holder.tvCity.setText(cityName);
			holder.tvCity.setTag(citypos);
			holder.tvStation.setText("");
			// A header is shown only at the first row of a letter in the current list, and only
			// while findBl is true.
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
	 * Returns the first non-blank ASCII letter upper-cased, or "#" for null, blank or any other
	 * first character.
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

	// -------------------------------下面是模糊过滤数据部分--------------------------------------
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


			Boolean hasKey = false;
			ArrayList<Map<String, String>> newlist = new ArrayList<Map<String, String>>();

			// prefix must be non-null; with an empty prefix the inner loop never runs, keyFlag
			// stays true and every row matches.
			if (mOriginalValues != null&&mOriginalValues.size()!=0) {

				String prefixString = prefix.toString().toLowerCase();

				final List<String> values = mOriginalValues;
				final int count = mOriginalValues.size();

				for (int i = 0; i < count; i++) {
					final String name = values.get(i).toString().toLowerCase();
					String namepy = allList.get(i).get("full_name").toLowerCase();
					Boolean keyFlag = true;
					// 输入的字符须在全拼中依次出现
					for (int j = 0, n = 0; j < prefixString.length(); j++) {
						// Each search starts from the previous match, so letters must appear in
						// order: for "bj" in "beijing", b is found at 0 and j at 3. n is set to
						// the match itself, not past it, so a repeated letter can reuse one
						// character and "bb" also matches "beijing".
						int temp = namepy.indexOf(prefixString.charAt(j), n);
						if (temp < 0 || temp < n) {
							// A miss sets keyFlag to false, since hasKey is never changed.
							keyFlag = hasKey;
							break;
						} else {
							n = temp;
						}
					}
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

		private String getShort(String city, String prefixString) {
			// 过滤了城市简写包含的大写字母
			int shortFirstIndex = city.indexOf("(");
			String shortTerm = "";
			if (shortFirstIndex > 0) {
				shortTerm = city.replaceAll("[^(A-Z)]", "");
			} else {
				shortTerm = prefixString.toUpperCase();
			}
			return shortTerm;
		}


		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {

			 // Swaps in the matches while allList keeps every row for the next filter.
			 sationList = (ArrayList<Map<String, String>>) results.values;
			 	notifyDataSetChanged();
		}

	}

	/**
	 * Groups rows by initial letter from A to Z using "@"-joined index strings, keeping input
	 * order within each letter; rows with a "#" initial are dropped. For example, initials S, B, S
	 * give the order B, S, S.
	 */
	private void orderList() {
		ArrayList<Map<String, String>> sortedList=new ArrayList<Map<String, String>>() ;
		String[] abc = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z" };
		String[] indexAbc=new String[26];
		for (int i = 0; i < mlist.size(); i++) {
			String codeName=getAlpha(mlist.get(i).get("full_name"));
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
		// '#' maps to position 0.
		if (section == '#') {
			return 0;
		} else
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
