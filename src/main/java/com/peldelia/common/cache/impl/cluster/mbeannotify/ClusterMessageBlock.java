/*
 * Holds a growable list of ClusterMessage objects that can be filled one at a time or from an
 * array, read back, counted, cleared and asked for its first entry.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 缺乏实际意义的类，只简单持有ClusterMessage列表<br>
 */
@Deprecated
public class ClusterMessageBlock implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<ClusterMessage> messages = new ArrayList<ClusterMessage>();

	public void addMessage(ClusterMessage message) {
		messages.add(message);
	}

	public void addAll(ClusterMessage[] ms) {
		for (int i = 0; i < ms.length; i++) {
			messages.add(ms[i]);
		}
	}

	/**
	 * Returns the live list, so adding to or clearing it changes this block.
	 */
	public List<ClusterMessage> getMessages() {
		return messages;
	}

	public void clear() {
		messages.clear();
	}

	public int size() {
		return messages.size();
	}

	/**
	 * Throws IndexOutOfBoundsException when the block is empty, so check size() first.
	 */
	public ClusterMessage firstMessage() {
		return messages.get(0);
	}
}
