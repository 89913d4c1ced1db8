/*
 * Keeps an ordered list of PlayItems and a current position that the get methods move through.
 * getNextPlayItem and getPrevPlayItem step the position and wrap around only when isLoop is set.
 * getPlayList shuffles the list, or sorts it by display name, when isRandom has changed since the
 * last call. The two-argument addItem also copies each item's name and url into dispArr and
 * urlArr.
 */
package net.obmevia.aws.handler.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class PlayList {
	public boolean isLoop = false;
	public boolean isRandom = false;
	public ArrayList<String> dispArr = new ArrayList<String>();
	public ArrayList<String> urlArr = new ArrayList<String>();

	private List<PlayItem> list = new ArrayList<PlayItem>();
	private String disp = null;
	private String pfid = null;
	private int position = 0;

	private boolean _isRandom = false;

	public PlayList(String disp, String pfid) {
		setDisp(disp);
		setParentId(pfid);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public void addItem(PlayItem item) {
		list.add(item);
	}

	public void addItem(PlayItem item, boolean isTarget) {
		dispArr.add(item.disp);
		urlArr.add(item.url);

		list.add(item);
		if (isTarget)
			position = list.size() - 1;
	}

	public PlayItem getCurrentPlayItem() {
		if (list != null && list.size() > 0) {
			PlayItem item = list.get(position);
			return item;
		} else
			return null;
	}

	/**
	 * Returns the index of the first item whose url equals fid, or 0 when none matches, which is
	 * the same value as a match on the first item.
	 */
	public int findPositionById(String fid) {
		int rtn = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				PlayItem pi = list.get(i);
				if (fid.equals(pi.url)) {
					rtn = i;
					break;
				}
			}
		}
		return rtn;
	}

	/**
	 * Sets position to posi before reading, so posi must lie between 0 and size minus 1; an
	 * out-of-range posi makes list.get throw after position has already changed.
	 */
	public PlayItem getPlayItem(int posi) {
		PlayItem item = null;
		if (list != null && list.size() > 0) {
			position = posi;
			item = list.get(position);
		}
		return item;
	}

	public PlayItem getNextPlayItem() {
		PlayItem item = null;
		if (list != null && list.size() > 0) {
			// Past the end without loop, position goes back to the last item and null is returned.
			position++;
			// Example with three items and isLoop false: from position 2, position becomes 3,
			// fails this bound check, is set back to 2, and null is returned.
			if (position < list.size()) {
				item = list.get(position);
			} else if (isLoop) {
				position = 0;
				item = list.get(0);
			} else
				position = list.size() - 1;
		}
		return item;
	}

	public PlayItem getPrevPlayItem() {
		PlayItem item = null;
		if (list != null && list.size() > 0) {
			// Before the start without loop, position goes back to 0 and null is returned.
			position--;
			if (position >= 0)
				item = list.get(position);
			else if (isLoop) {
				position = list.size() - 1;
				item = list.get(position);
			} else
				position = 0;
		}
		return item;
	}

	public List<PlayItem> getPlayList() {
		if (_isRandom != isRandom) {
			if (isRandom) {
				Random rnd = new Random();
				// Fisher-Yates shuffle: with three items, index 2 swaps with a random index from 0
				// to 2, then index 1 swaps with 0 or 1.
				for (int i = list.size(); i > 1; i--)
					swap(list, i - 1, rnd.nextInt(i));
			} else {
				Collections.sort(list, new byName());
			}

			_isRandom = isRandom;
		}
		return list;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public String getDisp() {
		return disp;
	}

	public void setParentId(String id) {
		pfid = id;
	}

	public String getParentId() {
		return pfid;
	}

	private <E> void swap(List<E> items, int i, int j) {
		E tmp = items.get(i);
		items.set(i, items.get(j));
		items.set(j, tmp);
	}

	private class byName implements Comparator {
		public int compare(Object boy, Object girl) {
			int sdif = ((PlayItem) boy).disp
					.compareTo(((PlayItem) girl).disp);
			return sdif;
		}
	}
}
