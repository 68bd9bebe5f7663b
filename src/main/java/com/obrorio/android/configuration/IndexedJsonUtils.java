package com.obrorio.android.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indexes a JSON string by absolute positions and keeps a flat list of all nodes. Each node stands
 * for one key and its value, and the root has no key. length runs from keyStartInclusive (the
 * leading comma, if any) to the end of the value, while valueStartInclusive and valueLength cover
 * the value only. Every edit walks allIndexList and shifts whatever lies after it.
 */
public class IndexedJsonUtils {

	/**
	 * Recursively builds a JSON string from an instance of {@link JSONObject} and keeps a track of all the key and
	 * value indexes.
	 *
	 * @param str  the JSON string to build into
	 * @param json the JSONObject  to serialize
	 * @throws JSONException whenever the serialization was not successful
	 */
	public static void buildIndexedJsonString(StringBuilder str, Object json,
											  IndexNode thisIndex,
											  LinkedList<IndexNode> allIndexList) throws JSONException {

		// The node is listed before its children, so a build yields allIndexList sorted by start
		// position. addIndexNode keeps that order.
		thisIndex.valueStartInclusive = str.length();
		thisIndex.isJsonObject = json instanceof JSONObject;
		allIndexList.add(thisIndex);

		if (json != null && json != JSONObject.NULL) {
			if ((json instanceof JSONObject)) {
				JSONObject jsonObject = (JSONObject) json;
				str.append("{");

				Iterator<String> keysIter = jsonObject.keys();
				boolean isFirstKey = true;
				while (keysIter.hasNext()) {
					String key = keysIter.next();

					IndexNode pair = new IndexNode();
					pair.parent = thisIndex;
					// Set before the comma is written, so the node's span starts with its comma.
					pair.keyStartInclusive = str.length();
					pair.childKey = key;

					String escapedKey = escapeString(key);
					if (!isFirstKey) {
						str.append(",");
					}
					isFirstKey = false;
					str.append("\"").append(escapedKey).append("\" : ");

					thisIndex.children.put(key, pair);

					buildIndexedJsonString(str, jsonObject.get(key), pair, allIndexList);
				}
				str.append("}");

			} else if (json instanceof String) {
				str.append("\"").append(escapeString(json.toString())).append("\"");

			} else {
				//fall back
				str.append(json);
			}
		} else {
			str.append("null");
		}

		thisIndex.valueLength = str.length() - thisIndex.valueStartInclusive;
		// The root's keyStartInclusive stays 0, so for a root built into an empty builder length
		// equals valueLength. Example: {"a" : 1} gives the root length 9, and pair a gets key
		// start 1, value start 7 and length 7.
		thisIndex.length = str.length() - thisIndex.keyStartInclusive;
	}

	/**
	 * applies the delta change and modifies  str and allIndexList
	 *
	 * @param delta        a dest to patch the previous one
	 * @param allIndexList
	 * @throws JSONException whenever something went wrong, like the new values cannot be serialized.
	 */
	public static void applyChange(StringBuilder str,
								   IndexNode destRootIndex,
								   LinkedList<IndexNode> allIndexList,
								   Object delta) throws JSONException {
		/*
			delta has the intersection of keys with source-json
			node have the same name as raw-name from delta
			so, index in node are created for source-json (inefficiency)
		*/
		// removal by updating
		if (delta == null || delta == JSONObject.NULL) {
			removeIndexNode(str, destRootIndex, allIndexList);
			return;
		}

		// simple pair update
		if (!(delta instanceof JSONObject)) {

			// replace
			if (!destRootIndex.isJsonObject) {
				atomicUpdateOfIndexNode(str, destRootIndex, allIndexList, delta);
				return;
			}

			// The scalar is removed and added again, so this key moves to the end of its parent
			// object.
			IndexNode parentNode = destRootIndex.parent;
			String childKey = destRootIndex.childKey;
			removeIndexNode(str, destRootIndex, allIndexList);
			addIndexNode(str, parentNode, allIndexList, childKey, delta);
			return;
		}

		// nested object update
		JSONObject jsonObject = (JSONObject) delta;

		// The scalar is replaced by an empty object appended at the end of the parent. The delta's
		// keys are then added into it.
		if (!destRootIndex.isJsonObject) {
			// replace non-json value with json object
			IndexNode parentNode = destRootIndex.parent;
			final String childKey = destRootIndex.childKey;

			removeIndexNode(str, destRootIndex, allIndexList);
			destRootIndex = addIndexNode(str, parentNode, allIndexList, childKey,
					new JSONObject());
		}

		for (Iterator<String> keysIter = jsonObject.keys(); keysIter.hasNext(); ) {
			final String key = keysIter.next();

			final IndexNode child = destRootIndex.children.get(key);
			if (child != null) {
				applyChange(str, child, allIndexList, jsonObject.opt(key));
				continue;
			}

			// A JSONObject.NULL for a new key is written out as a null pair. For an existing key
			// it deletes the child instead.
			addIndexNode(str, destRootIndex, allIndexList, key, jsonObject.opt(key));
		}
	}

	static void removeIndexNode(StringBuilder str,
								IndexNode indexNodeToRemove,
								LinkedList<IndexNode> allIndexList) {

		if (indexNodeToRemove.parent == null) {
			throw new IllegalStateException("cannot remove the root node, are you sane?");
		}

		indexNodeToRemove.parent.children.remove(indexNodeToRemove.childKey);

		// Deletes the node's span including its leading comma. Its children lie inside the span
		// and go with it.
		str.delete(indexNodeToRemove.keyStartInclusive,
				indexNodeToRemove.keyStartInclusive + indexNodeToRemove.length);

		// A comma now at the cut point becomes a space of the same length, so no position shifts
		// for it.
		if (indexNodeToRemove.keyStartInclusive < str.length() &&  str.charAt(indexNodeToRemove.keyStartInclusive) == ',') {
			str.replace(indexNodeToRemove.keyStartInclusive,
					indexNodeToRemove.keyStartInclusive + 1, " ");
		}

		// adjusting parent keys and values lengths
		// adjusting neighbour keys and values start index
		// removing from allIndexList
		final int startItem = indexNodeToRemove.keyStartInclusive;
		// Positions below are still the pre-delete ones, so nodes are classified against the old
		// span.
		final int endItem = startItem + indexNodeToRemove.length;

		ListIterator<IndexNode> allIndexListIterator = allIndexList.listIterator();
		while (allIndexListIterator.hasNext()) {
			IndexNode thisNode = allIndexListIterator.next();

			// thisNode is before removed index
			if (thisNode.keyStartInclusive < indexNodeToRemove.keyStartInclusive) {

				// thisNode around removed
				if (thisNode.keyStartInclusive + thisNode.length >= endItem) {
					// Only enclosing nodes reach past the removed span, and they shrink by its
					// length.
					thisNode.length -= indexNodeToRemove.length;
					thisNode.valueLength -= indexNodeToRemove.length;
				}

				// thisNode is afterVsRemoved
				// lies inside "remove" group - all such elements are removed
			} else if (thisNode.keyStartInclusive + thisNode.length <= endItem) {
				// The removed node and all its descendants lie inside the deleted span and leave
				// the list.
				allIndexListIterator.remove();
				// thisNode is afterVsRemoved
			} else {
				// Nodes after the span move left by its length.
				thisNode.keyStartInclusive -= indexNodeToRemove.length;
				thisNode.valueStartInclusive -= indexNodeToRemove.length;
			}
		}
	}

	// destRootIndex incorporate with it key
	static IndexNode addIndexNode(StringBuilder str,
									   IndexNode destRootIndex,
									   LinkedList<IndexNode> allIndexList,
									   String key, Object value) throws JSONException {

		if (!destRootIndex.isJsonObject) {
			throw new IllegalArgumentException("Cannot add a key into a non-json node");
		}

		StringBuilder patchString = new StringBuilder();
		IndexNode newIndexNode = new IndexNode();
		LinkedList<IndexNode> allKeysValuesNewNodes =
				new LinkedList<IndexNode>();
		buildIndexedJsonString(patchString, value, newIndexNode, allKeysValuesNewNodes);

		final String escapedKey = escapeString(key);
		StringBuilder keyString = new StringBuilder("\"").append(escapedKey).append("\" : ");
		if (destRootIndex.children.size() > 0) {
			keyString.insert(0, ',');
		}

		// A node's span ends with its value, so for an object this is the closing brace. The new
		// pair goes right before it.
		final int indexToInsert = destRootIndex.keyStartInclusive +
				destRootIndex.length - 1;

		// update indexes for new nodes - they're shifted some absolute position after insert
		for (IndexNode newNode : allKeysValuesNewNodes) {
			// The new nodes were built from position 0 of patchString, and this makes them
			// absolute. They are spliced in behind the iterator below, so the shift loop does not
			// move them again.
			newNode.keyStartInclusive += indexToInsert + keyString.length();
			newNode.valueStartInclusive += indexToInsert + keyString.length();
		}

		// created(not built) key indexation differs a little
		// we create indexNode obj for subdoc root, it contains value-keys subraw only
		// adding 3char-symbols ( "" : ) to key subraw
		newIndexNode.keyStartInclusive -= keyString.length();
		newIndexNode.length += keyString.length(); // keyString + value content


		// 1. insert hashbranch string source in middle of doc
		str.insert(indexToInsert, keyString);
		str.insert(indexToInsert + keyString.length(), patchString);


		// 2. add hashbranch to hashtable, reset root node
		newIndexNode.childKey = key;
		newIndexNode.parent = destRootIndex;
		destRootIndex.children.put(key, newIndexNode);


		// 3. for all indexes ( rootIndex, indexes from delta) adjusting indexes
		ListIterator<IndexNode> allIndexListIterator = allIndexList.listIterator();

		final int startIdx = indexToInsert;
		final int hashbranchLength = patchString.length() + keyString.length();
		boolean alreadyAddedFlag = false;
		while (allIndexListIterator.hasNext()) {
			IndexNode thisNode = allIndexListIterator.next();

			// thisNode is before insertPos
			if (thisNode.keyStartInclusive < startIdx) {

				// thisNode before insertPos and its value include insertPos
				if (thisNode.keyStartInclusive + thisNode.length > startIdx) {
					// Only spans reaching past the insert point contain it, that is the target
					// object and its ancestors. A sibling ending right at the brace does not.
					thisNode.length += hashbranchLength;
					thisNode.valueLength += hashbranchLength;
				}

				// thisNode is afterVsInsert
			} else {

				if (!alreadyAddedFlag && thisNode.keyStartInclusive >= startIdx) {
					// inserting the new nodes to list and moving iterator to correct position
					allIndexListIterator.previous();
					for (IndexNode newNode : allKeysValuesNewNodes) {
						allIndexListIterator.add(newNode);
					}
					alreadyAddedFlag = true;
					allIndexListIterator.next();
				}

				if (thisNode.keyStartInclusive >= startIdx) {
					thisNode.keyStartInclusive += hashbranchLength;
					thisNode.valueStartInclusive += hashbranchLength;
				}
			}
		}
		// if allNodes less than str
		if (!alreadyAddedFlag) {
			// add it without iterator
			for (IndexNode newNode : allKeysValuesNewNodes) {
				// No node starts at or after the insert point, so the new nodes belong at the end.
				allIndexList.add(newNode);
			}
		}

		return newIndexNode;
	}

	static void atomicUpdateOfIndexNode(StringBuilder str,
										IndexNode valueNode,
										LinkedList<IndexNode> allIndexList,
										Object delta) {

		if (delta == null) {
			throw new IllegalStateException("use removeIndexNode instead");
		}
		if (delta instanceof JSONObject) {
			throw new IllegalStateException("not supported");
		}
		if (valueNode.isJsonObject) {
			throw new IllegalStateException("only for atomic updates");
		}

		// main-code for replacing non-json values
		// replacing non-json node value by non-json delta
		// delta here may be JSONArray

		final String deltaString;
		// Strings are quoted and escaped. Anything else, including a JSONArray, is written with
		// toString() and stays unindexed.
		if (delta instanceof String) {
			deltaString = "\"" + escapeString(delta.toString()) + "\"";
		} else {
			deltaString = delta.toString();
		}

		// Uses the old value span. valueNode's own lengths are updated in the loop below.
		str.replace(valueNode.valueStartInclusive,
				valueNode.valueStartInclusive + valueNode.valueLength,
				deltaString);

		// adjust lengths
		if (valueNode.valueLength != deltaString.length()) {

			final int lengthShift = deltaString.length() - valueNode.valueLength;

			// for all nodes modifying length
			ListIterator<IndexNode> allIndexListIterator = allIndexList.listIterator();
			while (allIndexListIterator.hasNext()) {
				IndexNode thisNode = allIndexListIterator.next();

				// thisNode is before replacingPos
				if (thisNode.keyStartInclusive <= valueNode.keyStartInclusive) {
					// thisNode before replacingPos and its value include replacingPos
					if (thisNode.keyStartInclusive + thisNode.length >
							valueNode.keyStartInclusive) {
						// Covers valueNode itself and every enclosing node.
						thisNode.length += lengthShift;
						thisNode.valueLength += lengthShift;
					}

				} else if (thisNode.keyStartInclusive > valueNode.keyStartInclusive) {
					// Everything starting after the replaced node moves by the shift. A scalar
					// value has no children that would need it.
					thisNode.keyStartInclusive += lengthShift;
					thisNode.valueStartInclusive += lengthShift;
				}
			}
		}
	}

	private static String escapeString(String value) {
		StringBuilder escapedBuilder = new StringBuilder();
		char c;
		String hhhh;
		int i;
		int len = value.length();

		for (i = 0; i < len; i += 1) {
			c = value.charAt(i);
			switch (c) {
				case '\\':
				case '"':
				case '/':
					escapedBuilder.append('\\').append(c);
					break;
				case '\b':
					escapedBuilder.append("\\b");
					break;
				case '\t':
					escapedBuilder.append("\\t");
					break;
				case '\n':
					escapedBuilder.append("\\n");
					break;
				case '\f':
					escapedBuilder.append("\\f");
					break;
				case '\r':
					escapedBuilder.append("\\r");
					break;
				default:
					if (c < ' ') {
						hhhh = String.format("\\u%04x", (int) c);
						escapedBuilder.append(hhhh);
					} else {
						escapedBuilder.append(c);
					}
			}
		}

		return escapedBuilder.toString();
	}

	public static class IndexNode {

		int keyStartInclusive;

		int valueStartInclusive;
		int length;
		int valueLength;

		IndexNode parent;
		String childKey;
		boolean isJsonObject;

		/**
		 * A HashMap gives lookup by key only. Text order comes from the positions, not from this
		 * map.
		 */
		Map<String, IndexNode> children = new HashMap<String, IndexNode>();

		@Override
		public String toString() {
			final StringBuilder childrenString = new StringBuilder();
			childrenString.append("superToString=").append(superToString()).append(";")
					.append("keyStartInclusive=").append(keyStartInclusive).append(";")
					.append("valueStartInclusive=").append(valueStartInclusive).append(";")
					.append("length=").append(length).append(";")
					.append("valueLength=").append(valueLength).append(";")
					.append("parent.superToString=").append(parent == null ? "null" : parent.superToString()).append(";")
					.append("childKey=").append(childKey).append(";")
					.append("isJsonObject=").append(isJsonObject).append(";");

			for(Map.Entry<String, IndexNode> child : children.entrySet()) {
				childrenString.append("child.").append(child.getKey()).append("=").
						append(child.getValue().toString());
			}
			return childrenString.toString();
		}

		public String superToString() {
			return super.toString();
		}
	}
}
