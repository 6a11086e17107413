/*
 * Shows the comments for the current document inside a WebView and clears the comment input
 * whenever the page stops being visible. The WebView is set up with the custom clients, and the
 * page it loads depends on the static drive key in WebsiteWebviewActivity. newInstance is the way
 * to create the fragment with its argument bundle.
 */
package com.privanor.aiims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.privanor.adapters.CommentsListAdapter;
import com.privanor.aiims.webview.CustomWebChromeClient;
import com.privanor.aiims.webview.CustomWebviewClient;
import com.privanor.aiims.webview.CustomizeWebview;

import java.util.ArrayList;

public class CommentListFragment extends Fragment {
    CommentsListAdapter listAdapter;
    int index=0;
    ArrayList<String> pendingComments=new ArrayList<>();
    ArrayList<String> items=new ArrayList<>();
    EditText sendCommentEditText=null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_comment_list, container, false);
        WebView webview=v.findViewById(R.id.pdfCommentWebview);
        new CustomizeWebview(getContext(),webview,new CustomWebviewClient(),new CustomWebChromeClient());
        // The URL is the resource string, then "pdfComments/", then the drive key. The resource
        // string is joined directly, so any separator it needs must already be in it.
        webview.loadUrl(getResources().getString(R.string.herokuBaseString)+"pdfComments/"+WebsiteWebviewActivity.currentDriveKey);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calling super first keeps the fragment's own visibility state up to date.
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment is hidden, the input box is reset to empty text and a prompt hint. The
        // try/catch absorbs any exception, including the case where the field is still null.
        if (!isVisibleToUser) {
            try{
                sendCommentEditText.setText("");
                sendCommentEditText.setHint("Enter Your Comment Here..");
            }catch (Exception e){};


        }
    }
    public void refreshComments(){

    }

    public static CommentListFragment newInstance(String text) {

        CommentListFragment f = new CommentListFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        // Arguments are attached before the fragment is used, so the "msg" value is kept when the
        // system recreates the fragment.
        f.setArguments(b);

        return f;
    }

    String comment;
}
