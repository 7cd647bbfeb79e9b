/*
 * Binds a list of push messages to list rows, showing date, text, like and reply counts, read
 * status and, when a message carries a JSON extra payload, a photo, a YouTube thumbnail or a
 * report image. The constructor sends a gift-count request built from a configured URL template.
 * getView reuses rows through a DataWrapper kept in each view's tag and sends every button tap to
 * one caller-supplied listener, which finds the row from the position stored in the tapped view's
 * tag. The static helpers handle inline #{...} codes in message text: one finds the next code, two
 * strip codes, and setDorbezaColorIconContent colours spans of the stripped text and starts
 * threads that fetch icons missing from the cache. baseFragment must be set before rows with URL
 * or YouTube media are bound.
 */
package com.dorbeza.srmApp.utility.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.dialog.AsyncLoadContactInfo;
import com.dorbeza.srmApp.dialog.SendPhotoParams;
import com.dorbeza.srmApp.fragment.DorbezaBaseFragment;
import com.dorbeza.srmApp.utility.UIUtil;
import com.dorbeza.srmApp.utility.define.GlobalValue;
import com.dorbeza.srmApp.utility.define.PushMessageItem;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgListAdapter extends BaseAdapter {
    private String TAG = "PushMsgListAdapter";
	private List<PushMessageItem> m_arPushMessageItems;
	private Context m_Context;
	LayoutInflater layoutInflater;
	private AsyncLoadContactInfo m_AsyncLoadContactInfo;
	/**
	 * Must be assigned by the caller before URL or YouTube rows are bound, because getView loads
	 * their images through it.
	 */
	public DorbezaBaseFragment baseFragment;
    private View.OnClickListener clickListener;
    private String messageGroupName;
    /**
     * liked is overwritten on every bind from the row's like status and is read only later in the
     * same getView call to pick the like icon.
     */
    private boolean liked,present;
    private int giftCount = 0;


	public PushMsgListAdapter(Context context, List<PushMessageItem> listInfo, String groupName, View.OnClickListener clickListener){
		this.m_Context = context;
		this.m_arPushMessageItems = listInfo;
        this.messageGroupName = groupName;
		layoutInflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;

        // The template holds #{empid} and #{hash} placeholders; when the key is absent no request
        // is sent and giftCount stays 0.
        String configString = MainActivity.getConfigs().getString("APP_URL_GIFT_COUNT");
        if (configString != null) {
            SharedPreferences pref = AppConfig.GetInfo().getSharedPreferences();
            // quoteReplacement stops any $ or \ in the stored account or password from being read
            // as regex group references.
            configString = configString.replaceAll("#\\{empid\\}", Matcher.quoteReplacement(pref.getString("IMAccount","")));
            configString = configString.replaceAll("#\\{hash\\}", Matcher.quoteReplacement(pref.getString("IMPassword","")));
            WebServiceApi.GetApi().getGiftCounts(m_Context,configString);
            // This is read right after the request is sent, so it holds whatever count preferences
            // store at this moment, with 0 as the default.
            giftCount= pref.getInt("SEND_GIFT_COUNT",0);
        }
	}
	
	@Override
    public int getCount()
    {
        return m_arPushMessageItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_arPushMessageItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	RelativeLayout linearPushLine;
    	RelativeLayout linearPhotoView;
    	ImageView imageViewTopPhoto;
    	ImageView imageViewTypePhoto;
    	ImageView imageViewStatus;
    	TextView textViewTypeText;
    	TextView textViewDateTime, textViewContent,tvLike,tvReply;
    	ImageButton like, reply, gift, delete;
    	ImageView imageReloadPic,imageYouTubePic;
    	// On first use of a row view, every child is looked up once and cached in a DataWrapper in
    	// the tag; recycled views take them back from the tag instead of searching again.
    	if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.dorbeza_app_push_msg_list_item, null);
    		// 圖片與文字框線
	        linearPushLine = (RelativeLayout) convertView.findViewById(R.id.linearPushLine);
            // 圖片訊息
            linearPhotoView = (RelativeLayout)convertView.findViewById(R.id.PhotoImageBG1);
            // 圖片訊息
            imageViewTopPhoto = (ImageView)convertView.findViewById(R.id.PhotoImageBG);
            imageViewTypePhoto = (ImageView)convertView.findViewById(R.id.imageViewPushTypePhoto);
            // 新訊息未讀訊息
            imageViewStatus = (ImageView)convertView.findViewById(R.id.imageViewPushStatus);
            textViewTypeText = (TextView)convertView.findViewById(R.id.imageViewPushTypeText);
            
            textViewDateTime = (TextView)convertView.findViewById(R.id.textViewDatetime);
	        textViewContent = (TextView)convertView.findViewById(R.id.textViewContent);
            //like count & reply count
            tvLike = (TextView)convertView.findViewById(R.id.tv_like);
            tvReply = (TextView)convertView.findViewById(R.id.tv_reply);
            //like,reply,gift,del button
            like =(ImageButton)convertView.findViewById(R.id.ib_like);
            reply =(ImageButton)convertView.findViewById(R.id.ib_reply);
            gift = (ImageButton)convertView.findViewById(R.id.ib_gift);
            delete = (ImageButton)convertView.findViewById(R.id.ib_delete);
            
	        // 圖片訊息的圖片
            imageReloadPic = (ImageButton)convertView.findViewById(R.id.imageButton_reload);
            imageYouTubePic = (ImageButton)convertView.findViewById(R.id.imageButton_youtube);
	        
	        DataWrapper wrapper = new DataWrapper(imageViewTypePhoto, imageViewStatus, 
	        		textViewTypeText, textViewDateTime, textViewContent,tvLike,tvReply,like,reply,gift,delete,linearPushLine, imageViewTopPhoto, linearPhotoView, imageReloadPic,imageYouTubePic);
            convertView.setTag(wrapper);
    	}else{
    		DataWrapper wrapper = (DataWrapper)convertView.getTag();
    		linearPushLine = wrapper.linearPushLine;
    		linearPhotoView = wrapper.linearPhotoView;
    		imageViewTypePhoto = wrapper.imageViewTypePhoto;
    		imageViewStatus = wrapper.imageViewStatus;
    		textViewTypeText = wrapper.textViewTypeText;
    		textViewDateTime = wrapper.textViewDateTime;
    		textViewContent = wrapper.textViewContent;
            tvLike = wrapper.tvLike;
            tvReply = wrapper.tvReply;
            like = wrapper.ibLike;
            reply = wrapper.ibReply;
            gift = wrapper.ibGift;
            delete = wrapper.ibDelete;
    		imageViewTopPhoto = wrapper.imageTopPhoto;
    		imageReloadPic = wrapper.imageReloadPic;
    		imageYouTubePic = wrapper.imageYouTubePic;
    	}
    	
	    // The lines below reset state a recycled view may carry from an earlier row: label and
	    // count visibility, the YouTube marker, and the reload listener, so a tap cannot reload
	    // another message's image.
	    final PushMessageItem item = m_arPushMessageItems.get(position);
	    textViewDateTime.setText(item.m_strCreateDate + " " + item.m_strCreateTime);
	    textViewContent.setText(item.m_strMessageText);
        tvLike.setText(String.valueOf(item.m_iLikeCounts));
        tvReply.setText(String.valueOf(item.m_iReplyCounts));
        textViewTypeText.setVisibility(View.VISIBLE);
        imageViewStatus.setVisibility(View.VISIBLE);
        tvLike.setVisibility(View.VISIBLE);
        tvReply.setVisibility(View.VISIBLE);
        imageYouTubePic.setVisibility(View.GONE);
        imageReloadPic.setOnClickListener(null);
	    
	    try {
		    // An empty message type is only logged, and the row keeps its plain text layout.
		    if ("".equals(item.m_strMessageType)) {
			    Log.e(TAG, "PushType值遺漏 messageId = " + item.m_strMessageId +", messageTitle = " + item.m_strMessageText + ", Date = "+  item.m_strCreateDate + ", Time = "+ item.m_strCreateTime);
		    } else if (GlobalValue.getMessageTypeMap(item.m_strMessageType) != null
                     && item.m_strExtraMsg.length()>0 && !item.m_strExtraMsg.equals("null")) {
		    	try {
			    	//多媒體訊息顯示
					String decodeStr = item.m_strExtraMsg;
					
			    	// The extra message must be a JSON object with string fields "type" and
			    	// "data"; a missing field throws JSONException, caught below, after which only
			    	// the group label is set.
			    	JSONObject json = new JSONObject(decodeStr);
			    	String type = json.getString("type");
			    	final String data = json.getString("data");
			    	
			    	if(type.equals("URL")){
			    		if(linearPhotoView.getVisibility() == View.GONE){
			    			linearPhotoView.setVisibility(View.VISIBLE);
		    			}
			    		imageViewTypePhoto.setVisibility(View.VISIBLE);
				    	// Cache lifetime in hours comes from config, default 12; a non-numeric
				    	// value throws NumberFormatException, which passes the inner JSON catch
				    	// and lands in the outer catch, skipping the group label.
				    	int photoCacheHour = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
				    	baseFragment.asyncLoadImage(imageViewTopPhoto, data, photoCacheHour);
				    	
			    		final ImageView imageTopPhoto = imageViewTopPhoto;
					    // Reload parses the item's extra message again instead of reusing data,
					    // and loads into the ImageView captured in the final local above.
					    imageReloadPic.setOnClickListener(new View.OnClickListener() {
							    
							    @Override
							    public void onClick(View v) {
								    try {
								    	JSONObject json = new JSONObject(item.m_strExtraMsg);
								    	String data = json.getString("data");
								    	int photoCacheHour = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
								    	baseFragment.asyncLoadImage(imageTopPhoto, data, photoCacheHour);
								    } catch (JSONException e) {
									    e.printStackTrace();
								    }
							    }
						    });
			    	}else if(type.equals("YouTube")){
			    		if(linearPhotoView.getVisibility() == View.GONE){
			    			linearPhotoView.setVisibility(View.VISIBLE);
			    		}
			    		imageViewTypePhoto.setVisibility(View.GONE);
			    		imageYouTubePic.setVisibility(View.VISIBLE);
				        try {
	                        // data is used as the video id in the thumbnail address; any failure
	                        // while building or loading it is ignored, so the row still renders.
	                        String imageUrl = "http://img.youtube.com/vi/" + data + "/mqdefault.jpg";
	                        int photoCacheHour = Integer.valueOf(MainActivity.getConfigs().getString("APP_PHOTO_CACHE_HOUR", "12"));
					        baseFragment.asyncLoadImage(imageViewTopPhoto, imageUrl, photoCacheHour);
				        } catch (Exception e) {
					    }
			    		
			    	}else if(type.equals("Report")){
			    		if(linearPhotoView.getVisibility() == View.GONE){
			    			linearPhotoView.setVisibility(View.VISIBLE);
			    		}
			    		imageViewTypePhoto.setVisibility(View.VISIBLE);
			    		// For a report, data is sent as a command to AsyncLoadContactInfo, which
			    		// receives both image views, the reload button and the container it fills.
			    		SendPhotoParams params = new SendPhotoParams();
				        params.n_strCommand = data;
				        params.n_Context = m_Context;
				        params.n_imgv_photo = imageViewTypePhoto;
				        params.n_imgv_top = imageViewTopPhoto;
				        params.n_imgv_reloadPic = imageReloadPic;
				        params.n_ContactFlag = false;
				        params.reloadPicFlag = false;
				        params.linearPhotoView = linearPhotoView;
					    m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
					    m_AsyncLoadContactInfo.execute();
					    
					    
					    // These final copies let the anonymous listener below capture the row's
					    // views.
					    final ImageView imageViewTypePhotoCopy = imageViewTypePhoto;
					    final ImageView imageViewTopPhotoCopy = imageViewTopPhoto;
					    final ImageView imageReloadPic2 = imageReloadPic;
					    final RelativeLayout linearPhotoView2 = linearPhotoView;
					    
					    imageReloadPic.setOnClickListener(new View.OnClickListener() {
							    
							    @Override
							    public void onClick(View v) {
								    
								    SendPhotoParams params = new SendPhotoParams();
							        params.n_strCommand = data;
							        params.n_Context = m_Context;
							        params.n_imgv_photo = imageViewTypePhotoCopy;
							        params.n_imgv_top = imageViewTopPhotoCopy;
							        params.n_imgv_reloadPic = imageReloadPic2;
							        params.n_ContactFlag = false;
							        // The request matches the initial load except that
							        // reloadPicFlag is true, marking it as a user-started reload.
							        params.reloadPicFlag = true;
							        params.linearPhotoView = linearPhotoView2;
								    m_AsyncLoadContactInfo = new AsyncLoadContactInfo(params);
								    m_AsyncLoadContactInfo.execute();
							    }
						    });
			    	}else{
			    		// Any other media type hides the photo container.
			    		if(linearPhotoView.getVisibility() == View.VISIBLE){
			    			linearPhotoView.setVisibility(View.GONE);
			    		}
			    	}
		    	} catch (JSONException e) {
			    	e.printStackTrace();
		    	}
		    	
		    	// 使用推播訊息顯示
		    	textViewTypeText.setText(messageGroupName);
	    	} else {
		    	// With no known type, or no usable extra payload, the photo container is hidden.
		    	if(linearPhotoView.getVisibility() == View.VISIBLE){
	    			linearPhotoView.setVisibility(View.GONE);
	    		}
	    	}
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	Log.e(TAG, e.toString());
	    }
			        
	    // Status "0" shows the unread icon; every other value shows the read icon.
	    if(item.m_strStatus.equals("0")) {
	    	imageViewStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_unread);
	    }else{
	    	imageViewStatus.setImageResource(R.drawable.dorbeza_push_list_icon_readstatus_read);
	    }
        //---------------------feedback button ------------------------------
        like.setVisibility(View.VISIBLE);
        reply.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        // Focusable buttons inside a list row take focus from the row and stop item clicks, so
        // focus is turned off.
        like.setFocusable(false);
        reply.setFocusable(false);
        delete.setFocusable(false);
        // Calling equalsIgnoreCase on the literal tolerates null: a null status counts as not
        // liked.
        if ("true".equalsIgnoreCase(item.m_strLikeStatus)){
            liked = true;
        }else{
            liked = false;
        }
        // Each clickable view carries its row position in its tag, so the shared clickListener can
        // look up the item; gift and delete use the same listener.
        like.setTag(position);
        reply.setTag(position);
        gift.setTag(position);
        delete.setTag(position);
        tvLike.setTag(position);
        tvReply.setTag(position);
        like.setOnClickListener(clickListener);
        reply.setOnClickListener(clickListener);
        gift.setVisibility(View.VISIBLE);
        gift.setOnClickListener(clickListener);
        delete.setOnClickListener(clickListener);
        tvLike.setOnClickListener(clickListener);
        tvReply.setOnClickListener(clickListener);

        // Feedback controls are hidden and disabled when the extra type is "6" or feedback is "N";
        // the else branch shows and re-enables them, because a recycled view may have been
        // disabled by an earlier row.
        if ("6".equals(item.m_strExtraType)||"N".equals(item.m_strFeedback)){
            like.setVisibility(View.GONE);
            reply.setVisibility(View.GONE);
            tvLike.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
            like.setEnabled(false);
            reply.setEnabled(false);
            tvLike.setEnabled(false);
            tvReply.setEnabled(false);
        }else {
            like.setVisibility(View.VISIBLE);
            reply.setVisibility(View.VISIBLE);
            tvLike.setVisibility(View.VISIBLE);
            tvReply.setVisibility(View.VISIBLE);
            if (liked) {
                like.setImageResource(R.drawable.icon_like_a);
            } else {
                like.setImageResource(R.drawable.icon_like);
            }
            reply.setImageResource(R.drawable.icon_comment);
            like.setEnabled(true);
            reply.setEnabled(true);
            tvLike.setEnabled(true);
            tvReply.setEnabled(true);
        }

	    // Inline codes cause the text set above to be replaced with a stripped and coloured
	    // version.
	    if(item.m_strMessageText != null && item.m_strMessageText.indexOf("#{") >=0 ){
            setDorbezaColorIconContent(m_Context, textViewContent,imageViewTypePhoto, item.m_strMessageText, item.m_strExtraData);
        }

        return convertView;
    }

	/**
	 * Holds a row's child views in the view tag so that binding a recycled row needs no
	 * findViewById calls.
	 */
	private final class DataWrapper{
		public RelativeLayout linearPhotoView;
		public ImageView imageViewTypePhoto;
		public ImageView imageViewStatus;
		public TextView textViewTypeText;
		public TextView textViewDateTime;
		public TextView textViewContent;
		public TextView tvLike;
		public TextView tvReply;
        public ImageButton ibLike;
        public ImageButton ibReply;
        public ImageButton ibGift;
        public ImageButton ibDelete;
		public RelativeLayout linearPushLine;
		public ImageView imageTopPhoto;
		public ImageView imageReloadPic;
		public ImageView imageYouTubePic;
		
		public DataWrapper(ImageView imageViewTypePhoto, ImageView imageViewStatus, 
				           TextView textViewTypeText, TextView textViewDateTime, TextView textViewContent, TextView tvLike,TextView tvReply,
                            ImageButton like ,ImageButton reply ,ImageButton gift  ,ImageButton del, RelativeLayout linearPushLine, ImageView imageTopPhoto, 
						   RelativeLayout linearPhotoView, ImageView imageReloadPic,ImageView imageYouTubePic){
			this.linearPhotoView = linearPhotoView;
    		this.imageViewTypePhoto = imageViewTypePhoto;
    		this.imageViewStatus = imageViewStatus;
    		this.textViewTypeText = textViewTypeText;
    		this.textViewDateTime = textViewDateTime;
    		this.textViewContent = textViewContent;
            this.tvLike = tvLike;
            this.tvReply = tvReply;
            this.ibLike = like;
            this.ibReply = reply;
            this.ibGift = gift;
            this.ibDelete = del;
    		this.linearPushLine = linearPushLine;
    		this.imageTopPhoto = imageTopPhoto;
    		this.imageReloadPic = imageReloadPic;
    		this.imageYouTubePic = imageYouTubePic;
		}
	}

	/**
	 * A null list is ignored and the adapter keeps its old list; otherwise it keeps a reference to
	 * the given list and asks the list view to redraw.
	 */
	public void dataChanged(List<PushMessageItem> dataItems) {
		if (dataItems != null) {
			m_arPushMessageItems = dataItems;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 解析內容中的 #{...} 代碼，依代碼設定文字顏色並載入對應圖示
	 */
	public static void setDorbezaColorIconContent(Context gContext, TextView gSource, ImageView imageViewTypePhoto, String value, String extraData){
		// needSaveValue is consumed one code at a time; gameValue starts as a single space so the
		// loop runs at least once, and it ends when no complete code remains.
		String needSaveValue = value;
		String gameValue = " ";
		String colorPreKey = "#{";
		String colorLastKey = "}";
		int currentRgbCoolr = 0;
		// Each code's start position counts in the text without any code.
		SpannableStringBuilder sB = new SpannableStringBuilder(filiterDorbezaColorStr(value));
		
		while(gameValue.length()>0){
			// <find> 選出一組 #{}
			gameValue = substringFromIncludeTo(needSaveValue, colorPreKey, colorLastKey);
			if(gameValue.length()>0){
				try {
					String color = "";
					String imgName = "";
					int startIndex = 0;
					int count = 0;
					
					// replace drops every copy of this exact code, so a duplicate is handled once
					// and the loop always moves forward, including on the continue and exception
					// paths.
					needSaveValue=needSaveValue.replace(gameValue, "");
					// Codes shorter than 10 characters, or with 'A' as the third character, get no
					// span; the builder is still set on the TextView.
					if(gameValue.length()<10 || gameValue.charAt(2)=='A') {
						gSource.setText(sB);
						continue;
					}
					// 代碼格式 #{SSxCC名稱}：SS 起始位置、x 顏色代號(由 a 起)、CC 字數、其餘為圖示名稱
					color = gameValue.charAt(5)+""+gameValue.charAt(6);
					// Worked example: "#{03b05ab}" gives count 5 from "05", start 3 from "03",
					// colour index 'b'-97 = 1 and icon "ab.png", so the span covers stripped-text
					// characters 3 to 7.
					count = Integer.valueOf(color);
					color = gameValue.charAt(2)+""+gameValue.charAt(3);
					startIndex = Integer.valueOf(color);
					color = gameValue.substring(4, 5);
					// Letters a to z map to indexes 0 to 25 of rgbColor; any other character gives
					// an index outside the array, which throws and is caught below, so no span is
					// added.
					currentRgbCoolr = color.charAt(0)-97;
					// <check> 是否有對應的圖片
					imgName = gameValue.substring(7, gameValue.length()-1)+".png";

					// Each pass adds its span to the shared builder and sets it on the
					// TextView.
			        final ForegroundColorSpan fcs = new ForegroundColorSpan(rgbColor[currentRgbCoolr]);
					// If start plus count runs past the stripped text, setSpan throws and the
					// catch skips this code; EXCLUSIVE_INCLUSIVE makes text inserted at the span's
					// end take its colour.
					sB.setSpan(fcs, startIndex, startIndex+count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			        gSource.setText(sB);
			        // The icon is fetched only when the cache has no bitmap for that name, and
			        // each fetch runs on its own new thread.
			        if(GlobalValue.getCacheIconBitmap(imgName) == null) {
						LoadIconWorkerThread downloaderThread = new LoadIconWorkerThread(imgName, gContext);
						downloaderThread.start();
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 移除第一組 #{...} 代碼
	 */
	public static String filiterDorbezaColorStrOnlyOnce(String value){
		// Only the first code is removed, for example "x#{01a02ab}y" becomes "xy"; if "#{" has no
		// closing brace after it, the buffer stays empty and the result is "".
		StringBuffer buffer = new StringBuffer();
		int start = value.indexOf("#{");
		
		if(start >=0 ){
			int end = value.indexOf("}",start);
			if(end >= 0 ){
				buffer.append(value.substring(0, start));
				buffer.append(value.substring(end+1));
			};
		}else{
			return value;
		}
		
		return buffer.toString();
	}
	
	/**
	 * 移除所有 #{...} 代碼
	 */
	public static String filiterDorbezaColorStr(String value){
		// Keeps the text before the first code and recurses on the rest, so
		// "a#{01a02xy}b#{02b01zz}c" becomes "abc"; an unclosed "#{" drops itself and all text
		// after it, and text without codes is returned unchanged.
		StringBuffer buffer = new StringBuffer();
		int start = value.indexOf("#{");
		
		if(start >=0 ){
			int end = value.indexOf("}",start);
			if(end >= 0 ){
				buffer.append(value.substring(0, start));
				buffer.append(filiterDorbezaColorStr(value.substring(end+1)));
			};
		}else{
			return value;
		}
		return buffer.toString();
	}
	/**
	 * 取出由 preKey 開始至 lastKey（含）為止的子字串，找不到時回傳空字串
	 * @param value 字串
	 * @param preKey 頭
	 * @param lastKey 結尾
	 */
	public static String substringFromIncludeTo(String value, String preKey, String lastKey){
		int start = value.indexOf(preKey);
		if(start < 0 ){
			return "";			
		}
		
		// The search for lastKey starts at preKey, so a closing key before it is ignored:
		// "}a#{01a02ab}c" yields "#{01a02ab}".
		value = value.substring(value.indexOf(preKey));
		int end = value.indexOf(lastKey);
		if(end < 0 ){
			return "";
		}else{
			return value.substring(0, value.indexOf(lastKey)+lastKey.length());
		}
	}
	
	/**
	 * 26 colours, one for each lowercase letter a to z that a code can use as its colour
	 * character.
	 */
	static int[] rgbColor = {Color.rgb(182,8,226),Color.rgb(22,195,195),Color.rgb(220,169,82),Color.rgb(99,126,214),
        Color.rgb(255,94,35),Color.rgb(97,211,0),Color.rgb(243,0,0),Color.rgb(112,175,185),Color.rgb(190,25,72),
        Color.rgb(28,197,148),Color.rgb(166,106,92),Color.rgb(57,166,251),Color.rgb(244,89,79),Color.rgb(105,182,110),
        Color.rgb(125,85,175),Color.rgb(220,20,61),Color.rgb(192,102,125),Color.rgb(11,79,170),Color.rgb(171,201,43),
        Color.rgb(66,165,194),Color.rgb(195,175,70),Color.rgb(212,62,61),Color.rgb(220,76,145),Color.rgb(255,161,16),
        Color.rgb(20,171,220),Color.rgb(228,22,132)};
	
	/**
	 * Runs one icon lookup off the calling thread, so parsing message text never waits for the
	 * lookup.
	 */
	static class LoadIconWorkerThread extends Thread {
		String m_fileName;
		Context m_context;
		
		public LoadIconWorkerThread(String fileName, Context context) {
			m_fileName = fileName;
			m_context = context;
		}
		
		@Override
		public void run() {
			// The lookup gets the icon file name and context, with null as the third argument.
			UIUtil.getMsgIconBitmapByImgNameEx(m_fileName, m_context, null);
		}
	}
}
