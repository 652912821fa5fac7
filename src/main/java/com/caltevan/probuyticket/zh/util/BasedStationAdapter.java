/*
 * Builds a city list for a picker, with letter headers and type-ahead search. The constructor runs
 * getPy, which copies each input row with its city, position and a spelling of the city's first
 * character. getPy then sorts the rows by that spelling's first letter, fills the search data and
 * builds the letter index. getView draws a header over a row whose letter differs from the row
 * above it. ArrayFilter swaps the shown list for rows whose spellings or name contain the typed
 * text, always searching allList, which keeps the full sorted list.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class BasedStationAdapter<T> extends BaseAdapter implements Filterable,
		SectionIndexer {
	/**
	 * Filled by getPy from the sorted full list: alphaIndexer maps a header letter to a row index,
	 * and sections holds letters by row index, with null at unset slots.
	 */
	public HashMap<String, Integer> alphaIndexer;
	private ArrayFilter mFilter;
	 private List<String> mObjects;
	 private List<String> mOriginalValues;
	 private int maxMatch = 10;
	 /**
	  * One set of spellings per city name. It is index-aligned with mOriginalValues and allList,
	  * because performFiltering reads all three with the same i.
	  */
	 public List<Set<String>> pinyinList;
	 private final Object mLock = new Object();
	 private ArrayList<Map<String, String>> allList;
	public String[] sections;
	private Boolean showCity = false;
	public Boolean findBl = true;

	private class ArrayFilter extends Filter {
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();

			String hanzi;
			String valueText;

			Boolean hzBl = true;
			Boolean notAdded;
			String pinyin;
			int pinyinIndex;

			// With no search data the result stays an empty list, so publishing it empties the
			// shown list.
			if (mOriginalValues == null || mOriginalValues.size() == 0) {

			} else {
				// Matching ignores case and hits on any substring, so a typed "jing" would match a
				// spelling "beijing".
				prefix = prefix.toString().toLowerCase();

				final List<String> values = mOriginalValues;
				final int count = mOriginalValues.size();
				final Set<String> newValues = new HashSet<String>(count);

				for (int i = 0; i < count; i++) {
					hanzi = values.get(i);
					valueText = hanzi.toString().toLowerCase();

					Set<String> pinyinSet = pinyinList.get(i);
					Iterator iterator = pinyinSet.iterator();
					// Rebuilt for each row, so it only keeps one row from being added twice when
					// more than one of its own spellings match.
					ArrayList<Integer> nList = new ArrayList<Integer>();
					while (iterator.hasNext() && hzBl) {
						pinyin = iterator.next().toString().toLowerCase();
						pinyinIndex = pinyin.indexOf(prefix.toString());
						if (pinyinIndex != -1) {

							newValues.add(hanzi);
							notAdded = true;

							for (int n = 0; n < nList.size(); n++) {
								if (nList.get(n) == i) {
									notAdded = false;
									break;
								}
							}
							if (notAdded) {
								nList.add(i);
								result.add(allList.get(i));
							}
						} else {
							// A spelling miss falls back to the city name; a name hit adds the row
							// and stops reading that row's spellings.
							if (valueText.indexOf(prefix.toString()) != -1) {
								newValues.add(hanzi);
								result.add(allList.get(i));
								break;
							}
						}
					}
				}
			}
			results.values = result;
			results.count = result.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only the shown list is replaced; allList is left as it is, so the next filter again
			// searches every row.
			sationList=(ArrayList<Map<String, String>>) results.values;
			notifyDataSetChanged();
		}

	}
	        
	public ArrayList<Map<String, String>> sationList;
	public ArrayList<Map<String, String>> mlist;
	/**
	 * Each row needs a non-empty "city" whose first character yields at least one spelling, or
	 * substring or next() throws. Rows are appended to sationList, so it must exist before this
	 * runs.
	 */
	public void getPy() {
		PinYin4j pinyin = new PinYin4j();

		for (int i = 0; i < mlist.size(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			Map<String, String> map = mlist.get(i);
			row.put("city", map.get("city"));
			row.put("position", map.get("position"));

			String city = map.get("city");
			Set<String> set = pinyin.getPinyin(city.substring(0, 1));
			row.put("pinyin", set.iterator().next());

			sationList.add(row);
		}
		// 排序
		orderList();
		
		// Runs after sorting so names and spellings line up with the sorted rows that the filter
		// returns from allList.
		pinyinList= getHanziSpellList(sationList);	
		allList = sationList;

		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[sationList.size()];

		for (int i = 0; i < sationList.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = sationList.get(i).get("pinyin");
			// 上一个汉语拼音首字母，如果不存在为" "
			String previousStr = (i - 1) >= 0 ? getAlpha(mlist.get(i - 1)
					.get(pinyin)) : " ";

			if (!previousStr.equals(currentStr)) {
				String name = getAlpha(sationList.get(i).get("pinyin"));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}

	}
	
	/**
	 * Also replaces mOriginalValues with the city names, in the same order as the returned
	 * spelling sets.
	 */
	private List<Set<String>> getHanziSpellList(List<Map<String, String>> rows) {
        List<Set<String>> listSet = new ArrayList<Set<String>>();
        String tem;
        mOriginalValues=new ArrayList<String>();
        PinYin4j pinyin = new PinYin4j();
        for (int i = 0; i < rows.size(); i++) {
        	tem = rows.get(i).get("city");
        	mOriginalValues.add(tem);
            listSet.add(pinyin.getPinyin(tem));
        }

        return listSet;
    }

	private LayoutInflater inflater;

	public BasedStationAdapter(Context context, List<Map<String, String>> list,
			Boolean showCity) {
		this.inflater = LayoutInflater.from(context);

		// The caller must pass an ArrayList, or this cast throws ClassCastException.
		mlist=(ArrayList<Map<String, String>>) list;
		this.showCity = showCity;
		if (sationList != null) {
			sationList.clear();
		}
		sationList = new ArrayList<Map<String, String>>();
		getPy();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row view is inflated once and its TextViews are cached in its tag; recycled views
		// reuse the cache.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_based, null);
			viewHolder.tvCity = (TextView) convertView
					.findViewById(R.id.item_based_city);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.item_based_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = sationList
				.get(position);

		String cityName = map.get("city");
		String po = map.get("position");

		String currentStr = getAlpha(sationList.get(position).get("pinyin"));

		// 上一个cityName的首字母，如果不存在为" "
		String previousStr = ((position - 1) >= 0) ? getAlpha(sationList
				.get(position - 1).get("pinyin")) : " ";
		if (showCity) {
			viewHolder.tvCity.setText(cityName);
			viewHolder.tvCity.setVisibility(View.VISIBLE);
			viewHolder.tvCity.setTag(po);
		} else {
			viewHolder.tvCity.setTag(po);
		}

		// The header is shown only when this row's letter differs from the one above it and findBl
		// is true; it is hidden otherwise, so a recycled view drops a stale header.
		if ((!previousStr.equals(currentStr)) && (findBl)) {
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(currentStr);
		} else {
			viewHolder.tvTitle.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvCity, tvTitle;
	}

	/**
	 * 获取首字母
	 */
	private String getAlpha(String str) {

		// Returns the uppercased first non-blank character if it is an ASCII letter, else "#"; for
		// example "beijing" gives "B", and "1a", null or "  " give "#".
		if (str == null) {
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

	/**
	 * 对联想出来的城市进行排序
	 */
	private void orderList() {
		// Bucket sort by letter: each letter's row indexes are joined with "@", so rows 1 and 4
		// starting with "B" give "1@4". Input order is kept within a letter. A row whose letter is
		// "#" falls in no bucket and is not added to the sorted list.
		ArrayList<Map<String, String>> sortedList = new ArrayList<Map<String, String>>();
		String[] indexStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
				"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
				"W", "X", "Y", "Z" };
		String[] indexArr = new String[26];
		for (int i = 0; i < sationList.size(); i++) {
			String currentStr = getAlpha(sationList
					.get(i).get("pinyin"));
			for (int j = 0; j < indexStr.length; j++) {
				if (currentStr.equals(indexStr[j])) {
					String tem = indexArr[j];
					if (tem == null || tem.equals("")) {
						tem = String.valueOf(i);
						indexArr[j] = tem;
					} else {
						tem = tem + "@" + String.valueOf(i);
						indexArr[j] = tem;
					}
					break;
				}
			}
		}

		for (int k = 0; k < indexArr.length; k++) {
			if (indexArr[k] != null) {
				String[] arr = indexArr[k].split("@");
				for (int s = 0; s < arr.length; s++) {
					int index = Integer.parseInt(arr[s]);
					sortedList.add(sationList.get(index));
				}
			}

		}
		sationList.clear();
		// The old list is emptied and sationList now points to the sorted one; the row maps
		// themselves are reused.
		sationList = sortedList;
	}

	@Override
	public int getPositionForSection(int section) {

		// section is compared as a char code. "#" maps to 0; any other section gives the first row
		// whose sections entry starts with that character, or -1.
		if (section == '#') {
			return 0;
		} else {
			for (int i = 0; i < sationList.size(); i++) {
				String sortStr = sections[i];

				char firstChar = sortStr.toUpperCase()
						.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
