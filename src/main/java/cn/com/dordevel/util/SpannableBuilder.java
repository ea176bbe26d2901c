/*
 * Builds styled text in two steps: each addSpanStyle call appends a piece of text and records its
 * start offset, length and styles, and build then creates a SpannableString from the joined text
 * and applies every non-null style to its piece's range. Calls can be chained because both add
 * methods return this.
 */
package cn.com.dordevel.util;

import android.text.Spannable;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class SpannableBuilder {
    /**
     * Running length of all text appended so far, which is also the start offset of the next
     * piece.
     */
    private int index = 0;
    private StringBuilder stringBuilder;
    private List<SpanContentInfo> spanContentList;


    public SpannableBuilder(){
        stringBuilder = new StringBuilder();
        spanContentList = new ArrayList<>();
    }

    public SpannableBuilder addSpanStyle(String content, Object style){
        if(content != null){
            SpanContentInfo spanContentInfo = new SpanContentInfo();
            // For the pieces "ab" then "cde", the offsets are 0 and 2, giving span ranges [0,2)
            // and [2,5).
            spanContentInfo.index = index;
            spanContentInfo.length = content.length();
            spanContentInfo.content = content;
            if(style != null){
                spanContentInfo.styleList = new ArrayList<>();
                spanContentInfo.styleList.add(style);
            }else{
                spanContentInfo.styleList = null;
            }
            index += content.length();
            stringBuilder.append(content);
            spanContentList.add(spanContentInfo);
        }

        return this;
    }

    public SpannableBuilder addSpanStyle(String content, List<Object> styleList){
        if(content != null){
            SpanContentInfo spanContentInfo = new SpanContentInfo();
            spanContentInfo.index = index;
            spanContentInfo.length = content.length();
            spanContentInfo.content = content;
            // The caller's list is stored by reference and read only in build, so changes made to
            // it before build still apply.
            spanContentInfo.styleList = styleList;
            index += content.length();
            stringBuilder.append(content);
            spanContentList.add(spanContentInfo);
        }
        return this;
    }

    public SpannableString build(){
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        for(SpanContentInfo spanContentInfo : spanContentList){
            if(spanContentInfo.styleList != null){
                for(Object style : spanContentInfo.styleList){
                    if(style != null){
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of
                        // the span.
                        spannableString.setSpan(style, spanContentInfo.index, spanContentInfo.index + spanContentInfo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

    private class SpanContentInfo{
        public int index;
        public int length;
        public String content;
        public List<Object> styleList;
    }
}
