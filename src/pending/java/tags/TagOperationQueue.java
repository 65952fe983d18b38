/*
 * Collects pending tag-group changes in one list and hands them over at the end of an edit.
 * addTags and removeTags each trim the group id, and log and stop when it is empty. Otherwise they
 * queue one TagGroupChange holding a single-entry map, in the first slot for adds and the second
 * for removes. As a ChangeListener it also appends any String passed to onValue, and onComplete
 * passes the whole list to the abstract applyTagGroups; the other callbacks do nothing.
 */
package tags;

import attributes.AttributeEditor;
import attributes.AttributeValue;

import com.urbanairship.UALog;

import data.DataItem;

import editing.ChangeHandler;
import editing.ChangeListener;

import mutations.TagGroupChange;

import strings.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class TagOperationQueue implements ChangeListener {
    public final ArrayList operations;

    public TagOperationQueue(int i) {
        switch (i) {
            case 1:
                this.operations = new ArrayList();
                return;
            default:
                this.operations = new ArrayList();
                return;
        }
    }

    public void addTags(String tagGroup, Set tags) {
        // Trimming first means a blank id such as "  " is logged and dropped, and " vip " is
        // stored as "vip".
        String trimmed = tagGroup.trim();
        if (StringUtil.isEmpty(trimmed)) {
            UALog.e("The tag group ID string cannot be null.");
            return;
        }
        if (isValidTagGroup(trimmed)) {
            // The set returned by this call, not tags itself, is what gets queued, and an empty
            // result queues nothing.
            Set normalizedTags = com.bumptech.glide.d_2.t(tags);
            if (normalizedTags.isEmpty()) {
                return;
            }
            ArrayList arrayList = this.operations;
            HashMap hashMap = new HashMap();
            // The new HashSet is a copy, so later changes to that set do not reach the queued
            // change.
            hashMap.put(trimmed, new HashSet(normalizedTags));
            arrayList.add(new TagGroupChange(hashMap, null, null));
        }
    }

    @Override // editing.ChangeListener
    public void onComplete() {
        applyTagGroups((String[]) this.operations.toArray(new String[0]));
    }

    @Override // editing.ChangeListener
    public void onData(DataItem item) {
    }

    @Override // editing.ChangeListener
    public void onAttributes(AttributeEditor attributeEditor, AttributeValue value) {
    }

    @Override // editing.ChangeListener
    public void onValue(Object obj) {
        if (obj instanceof String) {
            this.operations.add((String) obj);
        }
    }

    @Override // editing.ChangeListener
    public ChangeHandler handlerFor(AttributeEditor attributeEditor) {
        return null;
    }

    public boolean isValidTagGroup(String tagGroup) {
        return true;
    }

    public void removeTags(String tagGroup, Set tags) {
        String trimmed = tagGroup.trim();
        if (StringUtil.isEmpty(trimmed)) {
            UALog.e("The tag group ID string cannot be null.");
            return;
        }
        if (isValidTagGroup(trimmed)) {
            Set normalizedTags = com.bumptech.glide.d_2.t(tags);
            if (normalizedTags.isEmpty()) {
                return;
            }
            ArrayList arrayList = this.operations;
            HashMap hashMap = new HashMap();
            hashMap.put(trimmed, new HashSet(normalizedTags));
            arrayList.add(new TagGroupChange(null, hashMap, null));
        }
    }

    public abstract void applyTagGroups(String[] strArr);
}
