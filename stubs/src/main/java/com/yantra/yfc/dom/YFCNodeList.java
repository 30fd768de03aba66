/* Stand-in for the utility library's typed node list, written from its callers in this project. */
package com.yantra.yfc.dom;

import java.util.List;

public class YFCNodeList<T> {
	private final List<T> items;

	public YFCNodeList(List<T> items) {
		this.items = items;
	}

	public int getLength() {
		return items.size();
	}

	public T item(int index) {
		return items.get(index);
	}
}
