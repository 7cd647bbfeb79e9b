/*
 * Builds a pop-up picker with an emoji page and a stickers page, held in a view flipper and
 * switched by two text tabs. Both lists come from ImFgManager: the emoji grid is filled once,
 * while the stickers page has a row of group icons, and choosing one reloads the sticker grid. A
 * tap on an emoji or a sticker is posted to the shared handler as a message that carries the
 * item's code under ImageCode, with a different what value for each kind. The window is not
 * focusable, so it does not take focus from the window beneath it.
 */
package com.dorbeza.string.popupwindow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.string.R;
import com.dorbeza.string.ui.manager.ImFgManager;
import com.dorbeza.string.ui.manager.ImageIcon;

import java.util.ArrayList;

public class Emoji_popwindow extends PopupWindow implements View.OnClickListener
{
	/**
	 * These values are used as child indexes of the view flipper, so they must match the order of
	 * its pages.
	 */
	private final int DISPLAY_TYPE_EMOJI  = 0;
	private final int DISPLAY_TYPE_STICKERS  = 1;
	
	private TextView m_TextView = null;
	private ImageButton m_ImageButton = null;
	
	private Context m_Context = null;
	private Handler m_handler = null;
	
	private LinearLayout m_layStickersKey = null;
	
	private TextView m_tvEmoji = null;
	private TextView m_tvStickers = null;
	private ViewFlipper m_ViewFlipper = null;
	
	private GridView m_EmojiGridView = null;
	private GridAdpter m_EmojiGridAdpter = null;
	
	private GridView m_StickersGridView = null;
	private StickersGridAdpter m_StickersGridAdpter = null;
	
	private ArrayList<ImageIcon> m_arIconList = null;
	private ArrayList<ImageIcon> m_arStickersKey = null;
	private ArrayList<ImageIcon> m_arStickersList = null;
	private ArrayList<ImageView> m_arStickersButton = null;
	
	/**
	 * Records which flipper page is shown; it is assigned only together with setDisplayedChild.
	 */
	private int m_nDisplayType = 0;
	/**
	 * Holds the position of the last tapped emoji, read from the tapped view's tag.
	 */
	private int m_nIndex = 0;
	/**
	 * Side length in pixels of each sticker cell: a quarter of the value from AppConfig's
	 * getScreenWith, so 1080 gives 270.
	 */
	private float m_nClumnHeight = 0;
	
	public Emoji_popwindow()
	{
	}
	
	public Emoji_popwindow(Context context, Handler handler, int w, int h)
	{
		super(context);

		m_Context = context;
		m_handler = handler;
		
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.imageicon_popwindow, null);
		
		m_tvEmoji = (TextView)view.findViewById(R.id.textView_emoji);
		m_tvEmoji.setOnClickListener(this);
		
		m_tvStickers = (TextView)view.findViewById(R.id.textView_stickers);
		m_tvStickers.setOnClickListener(this);
		
		m_ViewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper1);
		
		m_EmojiGridView = (GridView)view.findViewById(R.id.gridView_emoji);
		
		m_layStickersKey = (LinearLayout)view.findViewById(R.id.LinearLayout_stickers);
		
		m_StickersGridView = (GridView)view.findViewById(R.id.gridView_stickers);
		
		setContentView(view);
		
		setWidth(w);
		setHeight(h);
		setFocusable(false);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.translate_topin_topout_anim);
		
		setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.Color_Gainsboro));
		
		// This must be set before the sticker adapter builds any cells, because StickersGridAdpter
		// reads it in getView.
		m_nClumnHeight = AppConfig.GetInfo().getScreenWith() / 4;
		
		// Both loaders need the grids and the key layout found above, so they run after the
		// findViewById lookups.
		IniEmojiList();
		IniStickersList();
		
		//預設顯示Emoji
		m_tvEmoji.setSelected(true);
		m_ViewFlipper.setDisplayedChild(m_nDisplayType = DISPLAY_TYPE_EMOJI);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every emoji cell's icon uses the id imageView_icon from the item layout, so this branch
		// catches every emoji tap; the view's tag is its adapter position.
		if (v.getId() == R.id.imageView_icon)
		{
			if (m_arIconList.size() > 0)
			{
				m_nIndex = (Integer)v.getTag();
				
				Message msg = m_handler.obtainMessage();
				Bundle data = new Bundle();
				// The receiver tells emoji picks apart from sticker picks (106) by this what
				// value.
				msg.what = 102;
				data.putString("ImageCode", m_arIconList.get(m_nIndex).GetIconCode());
				msg.setData(data );
				m_handler.sendMessage(msg);
			}
		}
		else if (m_tvEmoji.getId() == v.getId())
		{
			m_ViewFlipper.setDisplayedChild(m_nDisplayType = DISPLAY_TYPE_EMOJI);
			m_tvEmoji.setSelected(true);
			m_tvStickers.setSelected(false);
		}
		else if (m_tvStickers.getId() == v.getId())
		{
			m_ViewFlipper.setDisplayedChild(m_nDisplayType = DISPLAY_TYPE_STICKERS);
			m_tvStickers.setSelected(true);
			m_tvEmoji.setSelected(false);
		}
	}
	
	/**
	 * Replaces the emoji list and adapter on each call, so the grid shows whatever ImFgManager
	 * currently returns for this context.
	 */
	public void IniEmojiList()
	{
		m_arIconList = ImFgManager.GetApi().GetEmojiList(m_Context);
		
		m_EmojiGridAdpter = new GridAdpter(m_handler,m_Context,m_arIconList);
		m_EmojiGridView.setAdapter(m_EmojiGridAdpter);
	}
	
	/**
	 * Rebuilds the sticker group row from scratch: removeAllViews drops the old icons and a fresh
	 * button list is created, so repeated calls do not duplicate groups. Each icon's tag holds its
	 * ImageIcon, which the key listener uses to load that group's stickers. With no groups the
	 * loop does nothing and m_arStickersList keeps its previous value.
	 */
	public void IniStickersList()
	{
		m_arStickersKey = ImFgManager.GetApi().GetStickersKey(m_Context);
		m_arStickersButton = new ArrayList<ImageView>();
		m_arStickersButton.clear();
		
		m_layStickersKey.removeAllViews();
		
		int ncount = m_arStickersKey.size();
		ImageIcon img;
		ImageView im;
		for(int i = 0 ; i < ncount ; i++)
		{
			img = m_arStickersKey.get(i);
			im = new ImageView(m_Context);
			im.setImageResource(img.GetIconResId());
			im.setBackgroundResource(R.drawable.stickers_onclick);
			im.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			im.setOnClickListener(m_sKeyOnClickListener);
			im.setTag(img);
			m_layStickersKey.addView(im);
			m_arStickersButton.add(im);
			// the first sticker group is selected by default
			if (i == 0)
			{
				im.setSelected(true);
				m_arStickersList = ImFgManager.GetApi().GetStickersList(m_Context,img);
			}
		}
		
		m_StickersGridAdpter = new StickersGridAdpter(m_handler,m_Context,m_arStickersList);
		m_StickersGridView.setAdapter(m_StickersGridAdpter);
	}
	
	/**
	 * Makes the tapped group the only selected icon. It then installs a new adapter built from
	 * that group's stickers rather than changing the existing one.
	 */
	View.OnClickListener m_sKeyOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageIcon objicon = (ImageIcon)v.getTag();
			
			int nCount = m_arStickersButton.size();
			for(int i = 0; i < nCount; i++)
			{
				m_arStickersButton.get(i).setSelected(false);
			}
			v.setSelected(true);
			
			m_arStickersList = ImFgManager.GetApi().GetStickersList(m_Context,objicon);
			m_StickersGridAdpter = new StickersGridAdpter(m_handler,m_Context,m_arStickersList);
			m_StickersGridView.setAdapter(m_StickersGridAdpter);
		}
	};
	
	/**
	 * Adapter for the emoji grid. Each item view keeps an Itemhandler holder in its tag, so a
	 * recycled cell skips findViewById.
	 */
	class GridAdpter extends BaseAdapter
	{
		protected Itemhandler m_Itemhandler = null;
		protected ArrayList<ImageIcon> m_DataList = null;
		protected LayoutInflater m_layoutInflater = null;
	    protected Handler m_handler;
		protected Context m_Context;
		
		public GridAdpter(Handler handler,Context context,ArrayList<ImageIcon> datalist)
		{
			this.m_handler = handler;
			this.m_Context = context;
			this.m_DataList = datalist;
			m_layoutInflater = LayoutInflater.from(m_Context);
		}
		
		@Override
		public int getCount()
		{
			if (m_DataList.size() > 0)
				return m_DataList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return m_DataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// m_Itemhandler is a field but behaves like a local variable: it is reset and
			// reassigned on every call.
			m_Itemhandler = null;
			if (convertView == null)
			{
				m_Itemhandler = new Itemhandler();
				convertView = m_layoutInflater.inflate(R.layout.imageicon_popwimdow_item, null);
				
				m_Itemhandler.layout = (LinearLayout)convertView.findViewById(R.id.layout_bg);
				m_Itemhandler.imViewIcon = (ImageView)convertView.findViewById(R.id.imageView_icon);
				// The listener is the outer window's onClick. Only newly inflated views register
				// it; recycled views already have it.
				m_Itemhandler.imViewIcon.setOnClickListener(Emoji_popwindow.this);
				
				convertView.setTag(m_Itemhandler);
			}
			else
				m_Itemhandler = (Itemhandler)convertView.getTag();
			
			m_Itemhandler.imViewIcon.setImageResource(m_DataList.get(position).GetIconResId());
			m_Itemhandler.imViewIcon.setClickable(true);
			// onClick reads this position tag to pick the emoji, so it is reset on every bind,
			// including recycled views.
			m_Itemhandler.imViewIcon.setTag(position);
			m_Itemhandler.imViewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return convertView;
		}
		
		protected class Itemhandler
		{
			LinearLayout layout;
			ImageView imViewIcon;
			TextView textName;
		}
	}
	
	/**
	 * Sticker grid adapter. It creates plain square image views in code instead of inflating the
	 * item layout, and handles sticker taps with its own listener.
	 */
	class StickersGridAdpter extends GridAdpter
	{
		public StickersGridAdpter(Handler handler,Context context,ArrayList<ImageIcon> datalist)
		{
			super(handler,context,datalist);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each cell is a square m_nClumnHeight pixels wide, for example 270 by 270 when the
			// width value is 1080.
			int width = (int)m_nClumnHeight;
			int height = (int)m_nClumnHeight;
			
			ImageView imageView = null;
            
            if (convertView == null) 
            {
            	imageView = new ImageView(m_Context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(width,height));
				imageView.setPadding(10, 10, 10, 10);
            } 
            else 
            {
                imageView = (ImageView) convertView;
            }	
			
			imageView.setImageResource(m_DataList.get(position).GetIconResId());
			imageView.setBackgroundResource(R.drawable.emoji_onclick);
			imageView.setClickable(true);
			imageView.setTag(position);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Stickers use this listener instead of the window's onClick, so sticker taps are sent
			// with their own what value.
			imageView.setOnClickListener(stickersClick);
			return imageView;
		}
		
		View.OnClickListener stickersClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int nindex = (Integer)v.getTag();
				// The tap is ignored when the list is empty or the tagged position is past its
				// end.
				if (m_DataList.size() > 0 && nindex < m_DataList.size())
				{
					Message msg = m_handler.obtainMessage();
					Bundle data = new Bundle();
					msg.what = 106;
					data.putString("ImageCode", m_DataList.get(nindex).GetIconCode());
					msg.setData(data );
					m_handler.sendMessage(msg);
				}
			}
		};
	}
}
