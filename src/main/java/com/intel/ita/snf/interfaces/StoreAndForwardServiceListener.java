/*
 * Declares one callback that delivers a list of messages with a key string.
 */
package com.intel.ita.snf.interfaces;

import com.intel.ita.snf.doc.JMessage;

import java.util.List;

public interface StoreAndForwardServiceListener {
    public void GetJournalMessage(List<JMessage> messageJournal, String key);
}
