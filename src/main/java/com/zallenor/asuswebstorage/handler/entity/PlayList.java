/*
 * Keeps an ordered list of play items and a cursor, position, that callers set directly or move
 * with next and previous. Stepping wraps around at either end only when isLoop is set. getPlayList
 * reorders the backing list in place when isRandom has changed since the last call, shuffling it
 * when the flag is on and sorting it by display name when it is off. The mode last applied is kept
 * in _isRandom so that the reordering runs only on a change.
 */
package com.zallenor.asuswebstorage.handler.entity;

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
	
	public PlayList(String disp, String pid){
		setDisp(disp);
		setParentId(pid);
	}

	public int getPosition(){
		return position;
	}
	public void setPosition(int idx){
		position = idx;
	}
	
	public void addItem(PlayItem item){
		list.add(item);
	}
	
	/**
	 * Appends to the display and URL lists as well as the item list, so the three share indexes
	 * while items are added this way; with isSelected the cursor moves to the new item, e.g. the
	 * third item added sets position 2.
	 */
	public void addItem(PlayItem item, boolean isSelected){
		dispArr.add(item.disp);
		urlArr.add(item.url);
		list.add(item);
		if(isSelected){
			position = list.size() -1;
		}
		
	}
	
	public PlayItem getCurrentPlayItem(){
		if((null != list) && (list.size() > 0)){
			return list.get(position);
		}
		return null;
	}
	
    /**
     * Searches the items in order by URL; an id that matches nothing gives 0, the same result as a
     * match on the first item.
     */
    public int findPositionById(String id) {
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i).url)) {
                    return i;
                }
            }
        }
        return 0;
    }	
	
	/**
	 * Sets the cursor before reading, so idx must lie within 0..size-1 or list.get throws.
	 */
	public PlayItem getPlayItem(int idx){
		if((null != list) && (list.size() > 0)){
			position = idx;
			return list.get(position);
		}
		return null;
	}
	
	public PlayItem getNextPlayItem(){
		if((null != list) && (list.size() > 0)){
			// Position is advanced before the bounds check; at the end without looping it is put
			// back on the last item.
			position++;
			if(position < list.size()){
				return list.get(position);
			}else if(isLoop == true){
				position = 0;
				return list.get(position);
			}
			position = list.size() - 1;
		}
		return null;
	}
	
	public PlayItem getPrevPlayItem(){
		if((null != list) && (list.size() > 0)){
			// Position can drop below zero here; without looping it is put back on the first
			// item.
			position--;
			if(position >= 0){
				return list.get(position);
			}else if(isLoop == true){
				position = list.size() - 1;
				return list.get(position);
			}
			position = 0;
		}
		return null;
	}
	
	public List<PlayItem> getPlayList(){
		if(_isRandom != isRandom){
			if (isRandom == true) {
				Random rnd = new Random();
				// Fisher-Yates shuffle in place: each step swaps slot i-1 with a randomly chosen
				// slot in 0..i-1, so every ordering is reachable.
				for (int i = list.size(); i > 1; i--) {
					swap(list, i - 1, rnd.nextInt(i));
				}
			} else {
				Collections.sort(list, new byName());
			}
			_isRandom = isRandom;
		}
		return list;
	}
	
	public void setDisp(String _name){
		disp = _name;
	}
	public String getDisp(){
		return disp;
	}
	public void setParentId(String _pfid){
		pfid = _pfid;
	}
	public String getParentId(){
		return pfid;
	}	
	
	private class byName implements Comparator
    {
        public int compare( Object obj1, Object obj2 )
        {
        	PlayItem a = (PlayItem)obj1;
        	PlayItem b = (PlayItem)obj2;
            return (a.disp).compareTo(b.disp);
        }
    }
	
    private <E> void swap(List<E> list, int i, int j) {
    	E tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }
    
}
