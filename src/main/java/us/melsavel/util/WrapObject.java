/*
 * Holds up to three dataObject entries and treats the first null entry as the end of the valid
 * list.
 */
package us.melsavel.util;

import android.content.Context;

import java.util.ArrayList;

public class WrapObject {
	ArrayList<dataObject> obj = new ArrayList<dataObject>();

	public WrapObject(dataObject obj1,dataObject obj2,dataObject obj3,Context con){
		obj.add(obj1);
		obj.add(obj2);
		obj.add(obj3);
	}

	/**
	 * Returns null for any index outside the entries held, at most 0..2.
	 */
	public dataObject get(int index){
		// Indexes beyond three or beyond the list length return null, but a slot before a null one
		// is still returned even if size() stops earlier.
		if (index < 3 && index < obj.size() && index >=0){
			return obj.get(index);
		}
		return null;
	}

	public void refresh(int id){
		int i  = 0;
		int max = size();
		for(i = 0; i < max ; i++ ){
			if(obj.get(i).getId() == id){
				obj.remove(i);
				// max is recomputed after each removal so the loop stays within the shortened
				// list.
				max = size();
			}
		}
	}

	public int size(){
		int num  = 0;
		// Counts leading non-null entries, capped at 3, e.g. [a, null, c] gives 1.
		for (num = 0; num < 3 && num < obj.size(); num++) {
			if (obj.get(num) == null) {
				break;
			}
		}
		return num;
	}
}
