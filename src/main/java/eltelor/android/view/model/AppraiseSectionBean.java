/*
 * Sectioned-list row for AppraiseAssembleBean: the (isHeader, header) constructor builds a header
 * row, the other wraps one content item.
 */
package eltelor.android.view.model;

import com.chad.library.adapter.base.entity.SectionEntity;

public class AppraiseSectionBean extends SectionEntity<AppraiseAssembleBean> {
    public AppraiseSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public AppraiseSectionBean(AppraiseAssembleBean t) {
        super(t);
    }
}
