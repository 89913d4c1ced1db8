package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 *         IBufferValueObject -
 * 
 *         Basic variable unit data type for buffer.
 */
public class IBufferValueObject extends IBufferValueList implements Parcelable {
	/**
	 * Maps each child's name to that child. When two children share a name, the later one replaces
	 * the earlier here, while both stay in the list.
	 */
	HashMap<String, IBufferValue> m_variableMap = new HashMap<String, IBufferValue>();

	/**
	 * Create new instance.
	 */
	public IBufferValueObject() {

	}

	private IBufferValueObject(Parcel data) {
		readFromParcel(data);
	}

	/**
	 * Create new instance.
	 * 
	 * @param name
	 *            to set
	 */
	public IBufferValueObject(String name) {
		setName(name);
	}

	@Override
	public void add(IBufferValue val) {
		super.add(val);
		// getName() is called on val, so a null val throws here after it has already been added to
		// the list.
		m_variableMap.put(val.getName(), val);
	}

	@Override
	public void clear() {
		super.clear();
		m_variableMap.clear();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get variable.
	 * 
	 * @param name
	 *            to get
	 * 
	 * @return the buffer value
	 */
	public IBufferValue getVariable(String name) {
		// Returns null when no child has that name.
		return m_variableMap.get(name);
	}

	@Override
	public void readFromParcel(Parcel p) {
		IBufferEntry.read(p, this);
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		IBufferEntry.write(p, this);
	}

	/**
	 * Used to regenerate object.
	 */
	public static final Parcelable.Creator<IBufferValueObject> CREATOR = new Parcelable.Creator<IBufferValueObject>() {

		public IBufferValueObject[] newArray(int size) {
			return null;
		}

		public IBufferValueObject createFromParcel(Parcel source) {
			return new IBufferValueObject(source);
		}
	};
}
