/*
 * Keeps a singly linked chain of ListNode objects with head and tail pointers and a cursor,
 * currNode. firstElement, lastElement, indexOf and getNext move the cursor, and addElement and the
 * removal methods also reposition it. Callers walk the items by calling firstElement and then
 * getNext until it returns null. Items are held as Object, and toVector copies them into a Vector
 * from head to tail.
 */
package com.welsatec.teacher.util;

import java.util.Vector;

/**
 * <p />
 * 本类用于实现链表的一些操作<br />
 */
public class List<E> {
	/** 用于记录Lis表中项个数 */
	private int elementCount = 0;
	/**
	 * Cursor for getNext; null means the next getNext starts at the head. insertAtFront and insert
	 * leave it unchanged.
	 */
	private ListNode currNode = null;

	private ListNode lastNode = null;
	private ListNode firstNode = null;

	/**
	 * 向链表前端插入一个项
	 * 
	 * @param insertItem
	 *            要插入的项
	 *            </br>
	 */
	public void insertAtFront(Object insertItem) {
		// An empty list gets one node that is both head and tail; otherwise the new node links to
		// the old head and the tail stays put.
		if (firstNode == null)
			firstNode = lastNode = new ListNode(insertItem);
		else
			firstNode = new ListNode(insertItem, firstNode);
		elementCount++;
	}

	/**
	 * 向链表后端插入一个项
	 * 
	 * @param insertItem
	 *            要插入的项
	 *            </br>
	 */
	public void addElement(Object insertItem) {

		// The new node becomes the cursor in both branches, so a getNext right after addElement
		// returns null.
		if (firstNode == null) {
			lastNode = firstNode = currNode = new ListNode(insertItem);
		} else {
			lastNode = lastNode.next = currNode = new ListNode(insertItem);
		}
		elementCount++;

	}

	/**
	 * 从链表前端删除一项element
	 * 
	 * @return 如果链表不是空，则返回被删除的项的数据，否则返回空
	 *         </br>
	 */
	public Object delFromFront() {
		/**
		 * 用于得到需要删除的项
		 */
		Object removeItem = null;
		/**
		 * 保证链表不为空
		 */
		if (firstNode != null) {
			removeItem = firstNode.data;
			// ListNode does not override equals, so this is an identity test that holds only when
			// one node is left.
			if (firstNode.equals(lastNode)) {
				lastNode = null;
				firstNode = null;
			} else {
				firstNode = firstNode.next;
			}
			elementCount--;
			currNode = firstNode;
		}
		return removeItem;
	}

	/**
	 * 从链表后端删除一项element
	 * 
	 * @return 如果链表不是空，则返回被删除的项的数据，否则返回空
	 *         </br>
	 */
	public Object delFromBack() {
		/**
		 * 用于得到需要删除的项
		 */
		Object removeItem = null;
		/**
		 * 用于遍历链表的节点
		 */
		ListNode moveNode;

		/**
		 * 保证链表不为空
		 */
		if (firstNode != null) {
			removeItem = lastNode.data;
			if (firstNode.equals(lastNode)) {
				lastNode = null;
				firstNode = null;
				currNode = null;
			} else {
				// With no back links, the tail's predecessor must be found by walking from the
				// head, so the cost grows with the length.
				moveNode = firstNode;
				while (moveNode.next != lastNode) {
					moveNode = moveNode.next;
				}
				lastNode = moveNode;
				moveNode.next = null;
				currNode = lastNode;
			}
			elementCount--;
		}
		return removeItem;
	}

	/**
	 * 判断链表是否为空
	 * 
	 * @return 为空返回真，否则返回假
	 *         </br>
	 */
	public boolean isEmpty() {
		return (firstNode == null ? true : false);
	}

	/**
	 * 清空链表
	 */
	public void removeAllElements() {
		while (firstNode != null) {
			delFromFront();
		}
		elementCount = 0;
	}

	/**
	 * 获取最后一个元素
	 * 
	 * @return
	 */
	public Object lastElement() {
		if (lastNode == null) {
			return null;
		}
		currNode = lastNode;
		return currNode.data;
	}

	/**
	 * 获取第一个元素
	 * 
	 * @return 链表中头一个ListNode的数据
	 */
	public Object firstElement() {
		if (firstNode == null) {
			return null;
		}
		currNode = firstNode;
		return currNode.data;
	}

	/**
	 * 获取链表中当前ListNode的下一个ListNode
	 * 
	 * @return 当前ListNode的下一个ListNode
	 */
	public Object getNext() {
		Object obj = null;
		if (firstNode == null) {
			return null;
		}
		// At the end of the list this returns null and the cursor stays on the last node. With no
		// cursor, as after a miss in indexOf or an insertAtFront on an empty list, it returns the
		// first item.
		if (currNode == null)
			obj = (currNode = firstNode).data;
		else if (currNode.next != null)
			obj = (currNode = currNode.next).data;
		return obj;
	}

	/**
	 * 从链表中删除一个元素
	 * 
	 * @param obj
	 *            需要删除的元素
	 * @return 是否删除成功
	 */
	public boolean removeElement(Object obj) {
		boolean ret = false;
		if (firstNode == null) {
			return ret;
		}
		/**
		 * 用于保存CurrNode
		 */
		ListNode tmpListNode = currNode;
		ListNode pNode = firstNode;
		// obj must be non-null, since its equals is called; only the first matching item is
		// removed.
		if (obj.equals(pNode.data)) {
			if (firstNode.equals(lastNode)) {
				lastNode = null;
				firstNode = null;
			} else {
				firstNode = firstNode.next;
			}
			currNode = firstNode;
			ret = true;
		} else {
			// pNode trails one node behind the one compared, so a match is unlinked by pointing
			// pNode past it.
			while (pNode != null && pNode.next != null) {
				if (obj.equals(pNode.next.data)) {
					pNode.next = pNode.next.next;
					// 删除的是尾节点时更新lastNode
					if (pNode.next == null)
						lastNode = pNode;
					ret = true;
					break;
				}
				pNode = pNode.next;
			}
			// After a removal the cursor sits on the node before the removed one, so getNext
			// continues with the item that followed it; on a miss the saved cursor is restored.
			if (ret) {
				currNode = pNode;
			} else
				currNode = tmpListNode;
		}
		if (ret)
			elementCount--;
		return ret;
	}

	/**
	 * 判断元素是否处于链表中
	 * 
	 * @param data
	 *            要判断的元素
	 * @return 元素在链表中的位置
	 */
	public int indexOf(Object data) {
		int index = -1;
		if (firstNode == null)
			return index;
		// The search runs on the cursor itself, so a hit leaves the cursor on the found node and a
		// miss leaves it null. Stored items must be non-null because their equals is called.
		currNode = firstNode;
		while (currNode != null) {
			index++;
			if (currNode.data.equals(data))
				break;
			currNode = currNode.next;
		}
		index = (currNode == null ? -1 : index);
		return index;
	}

	/**
	 * 插入元素
	 * 
	 * @param data
	 *            插入元素
	 * @param index
	 *            插入位置
	 */
	public void insert(Object data, int index) {
		ListNode tmp = firstNode;
		int k = 0;
		ListNode newNode;
		// Walks to position index-1, the node the new one will follow. For [a,b,c], insert(x,2)
		// stops on b after one step and gives [a,b,x,c]; insert(x,3) stops on c and appends,
		// moving the tail.
		while (tmp != null && k < index - 1) {
			tmp = tmp.next;
			k++;
		}
		// Past the end nothing is inserted: for three items, insert(x,4) runs off the chain and
		// tmp is null. An empty list accepts any index.
		if (tmp != null || firstNode == null) {
			newNode = new ListNode(data);
			if (firstNode == null || index == 0) {
				newNode.next = firstNode;
				if (firstNode == null)
					lastNode = newNode;
				firstNode = newNode;
			} else {
				newNode.next = tmp.next;
				if (tmp.next == null)
					lastNode = newNode;
				tmp.next = newNode;
			}
			elementCount++;
		}
	}

	/**
	 * List转换成Vector
	 * 
	 * @return 转换后的Vector
	 */
	public Vector<Object> toVector() {
		Vector<Object> items = new Vector<Object>(5, 5);
		ListNode temp = firstNode;
		while (temp != null) {
			items.add(temp.data);
			temp = temp.next;
		}
		return items;
	}

	class ListNode {
		Object data;
		ListNode next;

		ListNode(Object nodeData) {
			this.data = nodeData;
			next = null;
		}

		ListNode(Object nodeData, ListNode nextNode) {
			this.data = nodeData;
			next = nextNode;
		}
	}
}
