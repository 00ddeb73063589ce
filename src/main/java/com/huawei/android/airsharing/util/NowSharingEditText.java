/*
 * EditText that vets each insertion against a regular expression. onTextChanged records the
 * inserted span. afterTextChanged removes that span if it does not fully match, or keeps it and
 * trims the text from the end until its weighted width fits mMaxLength. Deletions and a null
 * pattern skip all checks. A rejected insertion shows a toast only when setContext has supplied a
 * context, and a handler re-enables that toast 3 s later, so fast typing shows it once.
 */
package com.huawei.android.airsharing.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NowSharingEditText extends EditText {
    private Context mContext;

    /**
     * 限制输入的最大字节数
     */
    private int mMaxLength;

    /**
     * 正则表达式
     */
    private String mRegExp;

    /**
     * 控制正则表达式判断返回显示Toast为false
     */
    private boolean mIsToastEnable = true;

    /**
     * 监听文本输入的变化,判断输入文本是否正确
     */

    private TextWatcher mEtDevNameTextWatcher = new TextWatcher() {
        /**
         * 截取的长度最小位置
         */
        private int mReplaceStringStartIndex;
        /**
         * 截取的字节大小
         */
        private int mReplaceStringCount;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Saved here because afterTextChanged receives only the final text, not where it
            // changed.
            mReplaceStringStartIndex = start;
            mReplaceStringCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions report count 0, and so do the nested callbacks caused by the s.delete
            // calls below, which makes those calls return here.
            if ((mRegExp == null) || (mReplaceStringCount == 0)) {
                return;
            }

            // mMaxLength starts at 0, so without setMaxLength any matching insertion trims the
            // text until it is empty.
            int maxStringLength = (NowSharingEditText.this.mMaxLength);
            String str = s.toString();
            String replaceStr = str.substring(mReplaceStringStartIndex, mReplaceStringStartIndex
                    + mReplaceStringCount);
            String regEx = mRegExp;
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(replaceStr);
            /* 字符串是否与正则表达式相匹配 */
            boolean rs = matcher.matches();
            if (rs) {
                // Trimming removes characters from the end, which may drop older text rather than
                // the new span when the insertion is in the middle.
                while (!isWithinStringWidth(str, maxStringLength)) {
                    /* 删除最后一个字符 */
                    s.delete(str.length() - 1, str.length());
                    str = s.toString();
                }
            } else {
                s.delete(mReplaceStringStartIndex, mReplaceStringStartIndex + mReplaceStringCount);
                if ((mContext != null) && mIsToastEnable) {
                    Toast.makeText(mContext, "新输入的字符非法", Toast.LENGTH_SHORT).show();
                    mIsToastEnable = false;
                    mToastControlHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        }

        /**
         * 字符串宽度是否在最大长度以内
         * @param aString String
         * @param maxLength int
         * @return boolean
         */
        private boolean isWithinStringWidth(String aString, int maxLength) {
            int stringLenth = aString.length();
            int bytesCount = aString.getBytes().length;
            // Width counts multi-byte characters as 2: in UTF-8, ab中 has length 3 and 5 bytes, so
            // (5 - 3) / 2 = 1 wide and 2 narrow characters, giving width 4.
            int chineseCharacter = (bytesCount - stringLenth) / 2;
            int otherCharacter = stringLenth - chineseCharacter;
            // Returns true when the text fits.
            return (maxLength >= (otherCharacter + chineseCharacter * 2));
        }
    };

    /**
     * 控制Toast显示的Handler,防止快速输入不合法字符多次显示Toast
     */
    private Handler mToastControlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the view, 3 s after a rejection.
            mIsToastEnable = true;
        }
    };

    public NowSharingEditText(Context context) {
        super(context);
        this.addTextChangedListener(mEtDevNameTextWatcher);
    }

    public NowSharingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(mEtDevNameTextWatcher);
    }

    public NowSharingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.addTextChangedListener(mEtDevNameTextWatcher);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setRegExp(String regExp) {
        this.mRegExp = regExp;
    }

    public void setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
    }
}
