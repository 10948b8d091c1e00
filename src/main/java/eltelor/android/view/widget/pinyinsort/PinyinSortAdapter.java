/*
 * List adapter for provinces that shows a letter header on the first row of each group. A row's
 * letter is the upper-cased first character of its capital field, or # when that is empty.
 * Headers, getLetters and getPositionForLetter all work from a letter's first occurrence. The list
 * must therefore already be ordered by letter; otherwise a letter's rows are split up and only its
 * first row gets a header.
 */
package eltelor.android.view.widget.pinyinsort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.model.ProvinceInfo;

/**
 * 按拼音首字母排序的省份列表，每组第一项显示字母标题
 */
public class PinyinSortAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied.
     */
    private final List<ProvinceInfo> provinces;

    public PinyinSortAdapter(Context context, List<ProvinceInfo> provinces) {
        this.context = context;
        this.provinces = provinces;
    }

    /**
     * A null or empty capital maps to '#', so such provinces group together under #.
     */
    private static char letterOf(ProvinceInfo province) {
        String capital = province.capital;
        if (capital == null || capital.length() == 0) {
            return '#';
        }
        return Character.toUpperCase(capital.charAt(0));
    }

    /**
     * 字母首次出现的位置，没有时返回-1
     */
    public int getPositionForLetter(char letter) {
        // Linear scan from the top; getView calls this for every row it binds.
        for (int i = 0; i < provinces.size(); i++) {
            // Both sides are upper-cased, so 'b' and 'B' find the same row.
            if (letterOf(provinces.get(i)) == Character.toUpperCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 列表中出现的所有首字母（按顺序，不重复）
     */
    public List<String> getLetters() {
        List<String> letters = new ArrayList<>();
        for (ProvinceInfo province : provinces) {
            String letter = String.valueOf(letterOf(province));
            // Order follows the list, so a sorted list gives A, B, C… with each letter once.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        return letters;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is passed in. Header visibility is set both ways
        // below because a recycled row keeps its earlier state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pinyin_sort, parent, false);
        }
        TextView letterText = (TextView) convertView.findViewById(R.id.pinyin_letter);
        TextView nameText = (TextView) convertView.findViewById(R.id.pinyin_name);
        ProvinceInfo province = provinces.get(position);
        char letter = letterOf(province);
        // The header shows only on the row where the letter first appears: rows A, A, B get
        // headers at positions 0 and 2.
        if (getPositionForLetter(letter) == position) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(String.valueOf(letter));
        } else {
            letterText.setVisibility(View.GONE);
        }
        nameText.setText(province.provinceName);
        return convertView;
    }
}
