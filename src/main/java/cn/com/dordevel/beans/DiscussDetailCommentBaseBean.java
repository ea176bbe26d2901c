/*
 * Extends BaseJsonBean with a getter-only list of DiscussDetailBean.CommentVoteBean entries.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class DiscussDetailCommentBaseBean extends BaseJsonBean {

    private List<DiscussDetailBean.CommentVoteBean> data;

    public List<DiscussDetailBean.CommentVoteBean> getData() {
        return data;
    }

}
