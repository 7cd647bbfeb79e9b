/*
 * Lists downloaded files from the DownloadManager singleton, filtered by a search keyword and a
 * type spinner, with a checkbox for batch delete and a share button on each row. The fragment
 * works on its own copy of the filtered items (arFileMessageItem) and a list of checkbox flags
 * (listShow), and pushes the flags back to the manager after every change. A filter change
 * rebuilds the copy, clears every check and hides the cancel/delete bar; the bar appears only
 * while at least one row is checked. One shared touch listener gives the search box focus only
 * when the box itself is touched.
 */
package com.dorbeza.srmApp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrarex.utility.define.AppConfig;
import com.dorbeza.srmApp.MainActivity;
import com.dorbeza.srmApp.R;
import com.dorbeza.srmApp.manager.DownloadAlertDialogManager;
import com.dorbeza.srmApp.manager.PushManager;
import com.dorbeza.srmApp.utility.adapter.DownloadListAdapter;
import com.dorbeza.srmApp.utility.define.DownloadMessageItem;
import com.dorbeza.srmApp.utility.service.DownloadManager;
import com.dorbeza.srmApp.utility.service.WebServiceApi;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadFragment extends BaseWebViewFragment implements View.OnClickListener
{
    //---- define ----//
    LinearLayout llayout_button;
    Button btnCancel, btnDelete;
    ListView lvDownList;
    EditText etSearchKey;
    protected Activity m_activity;
    Spinner spinner;
    private String strKey;
    /**
     * Working copy of the filtered items; rows and listShow flags are matched to it by index.
     */
    ArrayList<DownloadMessageItem> arFileMessageItem;
    /**
     * Checkbox flags by row position, sized by setList to the manager's total item count.
     */
    List<Boolean> listShow;

    DownloadListAdapter mDownloadAdapter;

    /**
     * Spinner labels; the selected position indexes DownloadManager.state, so this order must
     * match that array. The labels are resolved through AppConfig when the fragment is
     * constructed, so AppConfig must be ready by then.
     */
    private final String search_item[] =
    {
        AppConfig.GetInfo().getString(R.string.all),
        AppConfig.GetInfo().getString(R.string.bitmap),
        AppConfig.GetInfo().getString(R.string.document)
    };

    //---- execute ----//
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Both singletons get this activity as the context for their SQLite access before
        // onCreateView reads items.
        PushManager.getInstance().setContextForSQLite(getActivity());
        DownloadManager.getInstance().setContextForSQLite(getActivity());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        super.onDestroy();
        etSearchKey.setFocusable(false);
        etSearchKey.setFocusableInTouchMode(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dorbeza_app_my_download, container, false);

        //--- define ---//
        strKey = new String();
        
        // Starts from the full item list, since no keyword has been typed yet.
        deeArrayListCopy(DownloadManager.getInstance().getArDownloadMessageItems());
        

        etSearchKey = (EditText) view.findViewById(R.id.search_key);
        etSearchKey.setOnTouchListener(touchListener);
        etSearchKey.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // strKey is kept so the spinner and delete handlers can rerun the same keyword
                // search.
                strKey = s.toString();
                // On each keystroke the list is searched again, the flags are resized, every check
                // is cleared and the adapter is redrawn; refreshList follows setList so every
                // index it sets exists.
                deeArrayListCopy(DownloadManager.getInstance().getArSearchItem(s.toString()));
                setList();
                refreshList();
                mDownloadAdapter.refresh(arFileMessageItem);
            }
        });

        //listview
        listShow = new ArrayList<Boolean>();

        setList();
        lvDownList = (ListView) view.findViewById(R.id.downloadlist);
        mDownloadAdapter = new DownloadListAdapter(getActivity(), onShareFileClickListener, onCheckboxListener, touchListener);
        lvDownList.setAdapter(mDownloadAdapter);
        // The same touch listener on the list, buttons, bar and spinner drops search focus
        // whenever something other than the search box is touched.
        lvDownList.setOnTouchListener(touchListener);

        //buttons
        btnCancel = (Button) view.findViewById(R.id.chacel_button);
        btnDelete = (Button) view.findViewById(R.id.delete_button);
        llayout_button = (LinearLayout) view.findViewById(R.id.bottom_ll);
        llayout_button.setOnTouchListener(touchListener);

        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // Hidden at start because no row is checked yet.
        llayout_button.setVisibility(View.GONE);

        btnCancel.setOnTouchListener(touchListener);
        btnDelete.setOnTouchListener(touchListener);

        //spinner
        spinner = (Spinner) view.findViewById(R.id.Search_type);
        spinner.setOnTouchListener(touchListener);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, search_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new spinnerDefSelectListener());

        //customer header back button
        ImageButton backImageButton = (ImageButton) view.findViewById(R.id.customHeader_ibtn_back);
        ViewGroup.LayoutParams backImageButtonParams = backImageButton.getLayoutParams();
        // m_ActionBar is inherited; the back button gets the action bar's height.
        backImageButtonParams.height = m_ActionBar.getHeight();
        backImageButton.setLayoutParams(backImageButtonParams);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customHeaderBackAction();
            }
        });
        ((MainActivity) getActivity()).m_btn_back_fragment = backImageButton;

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records a screen view for this page with the user's stored BI, BU and LOB values, or
        // empty strings when none are stored.
        WebServiceApi.GetApi().addAppAnalytics(getActivity(), "screenName", "app", "My Download", 
        		AppConfig.GetInfo().getSharedPreferences().getString("UserBI", ""), 
        		AppConfig.GetInfo().getSharedPreferences().getString("UserBU", ""), 
        		AppConfig.GetInfo().getSharedPreferences().getString("UserLOB", ""), "", "");
        m_activity = getActivity();
    }

    //---- procedure ----//
    private void onShareFileClick(int position)
    {
        //資料
        DownloadMessageItem data = arFileMessageItem.get(position);
        
        // The dialog gets the row's file name and message id, and the two activity class names are
        // built from the app's package name.
        final DownloadAlertDialogManager alert = new DownloadAlertDialogManager();
        alert.setAlertDialogContent(getActivity(), data.m_strFileName, getActivity(), data.m_strMessageId);
        alert.setActivity(getActivity());
        
        alert.setAlertDialogContent(getActivity(), data.m_strFileName, getActivity(), data.m_strMessageId);
        alert.setActivity(getActivity());
        alert.setPDFPushActivityName( 
        		getActivity().getPackageName() + ".ui.activity.download.DownloadMessageDetailPdfActivity", 
        		getActivity().getPackageName() + ".ui.activity.download.DownloadMessageListActivity");
        alert.showShareDownloadAlertDialog();
    }

    private void onFileCheck(int position, boolean bShow)
    {
        // Updates one flag, pushes the whole list to the manager, then shows the bar if any flag
        // is true and hides it otherwise.
        listShow.set(position, bShow);
        DownloadManager.getInstance().setCheckBoxList(listShow);
        if (ListCheck() == true)
        {
            llayout_button.setVisibility(View.VISIBLE);
        } else
        {
            llayout_button.setVisibility(View.GONE);
        }
    }

    public boolean ListCheck()
    {
        // Returns true at the first checked row; an empty list gives false.
        for (Boolean b : listShow)
        {
            if (true == b)
            {
                return true;
            }

        }
        return false;
    }

    public void setList()
    {
        // Resizes listShow to the manager's total count, not to arFileMessageItem. Example: 3
        // flags and 5 items add two false entries; 5 flags and 3 items remove from the end, at
        // index 4 and then 3.
        int size = DownloadManager.getInstance().getArDownloadMessageItems().size();

        if (listShow.size() < size)
        {
            for (int i = listShow.size(); i < size; i++)
            {
                listShow.add(false);
            }
        } else if (listShow.size() > size)
        {
            for (int i = listShow.size(); i > size; i--)
            {
                listShow.remove(i - 1);
            }
        }

        DownloadManager.getInstance().setCheckBoxList(listShow);
    }

    public void refreshList()
    {
        int size = DownloadManager.getInstance().getArDownloadMessageItems().size();
        // set() cannot grow the list, so listShow must already hold at least size entries, which
        // setList arranges.
        for (int i = 0; i < size; i++)
        {
            listShow.set(i, false);
        }
        DownloadManager.getInstance().setCheckBoxList(listShow);

        llayout_button.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view)
    {
        // Cancel redraws the current copy, unchecks everything and hides the bar.
        if (view.getId() == R.id.chacel_button)
        {
            mDownloadAdapter.refresh(arFileMessageItem);
            refreshList();
            llayout_button.setVisibility(View.GONE);
        } else if (view.getId() == R.id.delete_button)
        {
            // Deletes each checked row by its index into arFileMessageItem and clears its flag;
            // the copy is a separate list that does not shrink during the loop, so the indices
            // stay valid.
            for (int i = 0; i < listShow.size(); i++)
            {
                if (true == listShow.get(i))
                {
                    DownloadManager.getInstance().deleteDownloadMessageItems(arFileMessageItem.get(i));
                    listShow.set(i, false);
                }
            }
            // After deleting, the working list is rebuilt with the current keyword and type
            // filter.
            deeArrayListCopy(DownloadManager.getInstance().getArSearchItem(strKey));
            mDownloadAdapter.refresh(arFileMessageItem);
            // setList runs after the new search so listShow is trimmed to the smaller item count.
            setList();
            llayout_button.setVisibility(View.GONE);
        }
    }

    //---- inner class ----//
    class spinnerDefSelectListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Positions 0, 1 and 2 (all, bitmap, document) select the DownloadManager.state entry
            // at the same index; then the current keyword search is rerun and every check is
            // cleared.
            DownloadManager.getInstance().setSearchState(DownloadManager.state[position]);
            deeArrayListCopy(DownloadManager.getInstance().getArSearchItem(strKey));
            refreshList();
            mDownloadAdapter.refresh(arFileMessageItem);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
            // With nothing selected, the search state falls back to 0.
            DownloadManager.getInstance().setSearchState(0);
        }
    }

    View.OnClickListener onCheckboxListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The view tag holds the row position; the flag is toggled, then the checkbox is set
            // to match it.
            onFileCheck((int) view.getTag(), !listShow.get((int) view.getTag()));
            ((CompoundButton) view).setChecked(listShow.get((int) view.getTag()));
        }
    };

    View.OnClickListener onShareFileClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tag holds the row position of the pressed share button.
            onShareFileClick((int) view.getTag());
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Touching the search box makes it focusable and focused; touching any other view that
            // has this listener removes its focusability and focus. Returning false still lets the
            // touched view handle the event.
            if (R.id.search_key == view.getId())
            {
                etSearchKey.setFocusable(true);
                etSearchKey.setFocusableInTouchMode(true);
                etSearchKey.requestFocus();
                return false;

            }
            etSearchKey.setFocusable(false);
            etSearchKey.setFocusableInTouchMode(false);
            etSearchKey.clearFocus();
            return false;
        }
    };

    private void deeArrayListCopy(ArrayList<DownloadMessageItem> originalArray)
    {
        // Builds a fresh list of new DownloadMessageItem objects, so the manager's own list is
        // never changed here.
        arFileMessageItem = new ArrayList<DownloadMessageItem>();
        for (DownloadMessageItem itemmessage : originalArray)
        {
            arFileMessageItem.add(new DownloadMessageItem(itemmessage));
        }
    }
}
