/*
 * Splits the emoji list into ViewPager pages, each a 7 by 3 GridView whose last cell is a delete
 * key, so every page holds 20 emojis. Each page gets its own inner adapter, fed with a padded
 * slice of the list. Grid taps are forwarded to the registered OnEmojiClickListener, either as an
 * emoji or as a delete. viewList records the pages currently attached to the pager.
 */
package com.telvelin.cecommon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据适配器
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private static final String TAG = EmojiPagerAdapter.class.getSimpleName();

    private Context context;

    private List<Emoji> emojiList = new ArrayList<Emoji>();

    private List<View> viewList = new ArrayList<View>();

    private OnEmojiClickListener listener;

    /**
     * 7 columns by 3 rows give 21 cells; one is the delete key, which leaves 20 emoji cells per
     * page.
     */
    private final int c_Columns = 7;
    private final int c_Rows = 3;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying the pager.
     */
    public void addEmoji(List<Emoji> emojiList) {
        this.emojiList.addAll(emojiList);
    }

    /**
     * 计算页数
     */
    private int getPagersCount(List<Emoji> emojiList) {
        // Ceiling division by 20: 45 emojis give 2 full pages plus a remainder of 5, so 3 pages;
        // 40 give exactly 2; an empty list gives 0.
        int oneCount = c_Columns * c_Rows - 1;
        return emojiList.size() % oneCount == 0 ? emojiList.size()
                / oneCount : emojiList.size() / oneCount + 1;
    }

    @Override
    public int getCount() {
        // 在viewpager中有多少个界面
        return getPagersCount(emojiList);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 将position 的那个面销毁
        View view = (View) object;
        container.removeView(view);
        // Keeps viewList limited to pages still attached to the container.
        viewList.remove(view);
    }

    /**
     * position为页数
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The GridView is itself the key object returned here, which isViewFromObject matches by
        // identity.
        View view = getViewPagerItem(position, emojiList);
        container.addView(view);
        return view;
    }

    /**
     * 初始化一个GridView
     *
     * @param position 页数（多少个表情一页）
     * @param list     表情列表
     * @return gridView
     */
    private View getViewPagerItem(int position, final List<Emoji> list) {
        // 看到页面中应该看到的东西 按照当前的位置
        View layout = View.inflate(context, R.layout.ce_layout_face_grid,
                null);// 将布局 变为 View
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        final int oneCount = c_Columns * c_Rows - 1;
        final List<Emoji> subList = new ArrayList<Emoji>();
        // Takes this page's slice, capped at the end of the list: with 45 emojis, page 2 covers
        // indexes 40 to 44.
        subList.addAll(list.subList(position * oneCount,
                (position + 1) * oneCount > list.size() ? list.size()
                        : (position + 1) * oneCount));
        // subList 是list 对应位置的表情
        if (subList.size() < oneCount) {
            for (int i = subList.size(); i < oneCount; i++) {
                subList.add(null);
            }
        }
        // The delete key carries only a drawable resource id.
        Emoji deleteEmoji = new Emoji();
        deleteEmoji.ResId = R.drawable.emoji_delete;
        subList.add(deleteEmoji);

        EmojiItemAdapter mGvAdapter = new EmojiItemAdapter(subList, context);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(c_Columns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Cell 20, the last one, is the delete key. Any other cell passes its slice entry
                // to the listener, and that entry is null for a padding cell.
                if (position == oneCount) {
                    if (listener != null) {
                        listener.onEmojiDelete();
                    }
                } else {
                    if (listener != null) {
                        listener.onEmojiClick(subList.get(position));
                    }
                }
            }
        });
        viewList.add(gridview);
        return gridview;
    }

    public void setEmojiListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    private class EmojiItemAdapter extends BaseAdapter {
        private List<Emoji> emojiList;

        private Context context;

        public EmojiItemAdapter(List<Emoji> emojiList, Context context) {
            this.emojiList = emojiList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return emojiList.size();
        }

        @Override
        public Emoji getItem(int position) {
            return emojiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.ce_inflater_chat_emoji_tem, null);
                holder.emojiView = (ImageView) convertView.findViewById(R.id.ce_inflater_chat_emoji_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Null padding cells get no image call.
            if (getItem(position) != null) {
                ImageLoader.getInstance().displayImage(getItem(position).Url, holder.emojiView, CEOptionsConfig.c_DisplayImageOption);
                // The last cell is the delete key, so its drawable replaces whatever the loader
                // call set.
                if (position == emojiList.size() - 1) {
                    holder.emojiView.setImageResource(getItem(position).ResId);
                }

            }

            return convertView;
        }

        class ViewHolder {
            ImageView emojiView;
        }

    }

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);

        void onEmojiDelete();
    }
}
