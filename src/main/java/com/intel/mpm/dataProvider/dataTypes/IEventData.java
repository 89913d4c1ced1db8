/*
 * Represents a timestamped, categorized event whose payload is a buffer value, often an object
 * holding named float, long or string parameters. The Builder collects those parameters into one
 * object value, and build passes it to the constructor along with the timestamp and category.
 * getParams flattens an event's payload back into strings.
 */
package com.intel.mpm.dataProvider.dataTypes;

import java.util.ArrayList;
import java.util.List;

public class IEventData extends IBufferEntry {

	public static class Builder {
		long m_timestamp = 0;
		String m_category = "";
		IBufferValueObject m_value = new IBufferValueObject();

        public Builder() {
            this.m_value = new IBufferValueObject();
        }
		
		public Builder addParam(String paramName, float paramValue) {
			this.m_value.add(new IBufferValueFloat(paramName, paramValue));
			return this;
		}
		public Builder addParam(String paramName, long paramValue) {
			this.m_value.add(new IBufferValueLong(paramName, paramValue));
			return this;
		}
		public Builder addParam(String paramName, String paramValue) {
			this.m_value.add(new IBufferValueString(paramName, paramValue));
			return this;
		}
		
		public Builder setName(String name) {
			this.m_value.setName(name);
			return this;
		}
		
		public Builder setCategory(String category) {
			this.m_category = category;
			return this;
		}
		
		public Builder setTimestamp(long timestamp) {
			this.m_timestamp = timestamp;
			return this;
		}
		
		/**
		 * Hands over the builder's own value object rather than a copy, so parameters added after
		 * build also appear in the built event.
		 */
		public IEventData build() {
			return new IEventData(m_timestamp, m_category, m_value);
		}
	}
	
	public IEventData(long timestamp, String category, IBufferValue value) {
		this.m_time = timestamp;
		this.m_category = category;
		this.m_value = value;
	}
	
    public IEventData(IBufferEntry entry) {
		this.m_time = entry.getTime();
		this.m_category = entry.getCategory();
		this.m_value = entry.getValue();
    }

	/**
	 * Returns an empty list for other payload types. An object payload yields one entry per child,
	 * in the object's order, made of the child's name, a colon and the child's toString text.
	 */
	public static List<String> getParams(IEventData evt) {
		List<String> paramlist = new ArrayList<String>();
		
		if ( evt.getValue() instanceof IBufferValueString ) {
			if ( evt.getString() != null)
				paramlist.add(evt.getString());
		}
		
		if ( evt.getValue() instanceof IBufferValueObject ) {
			IBufferValueObject object_val = (IBufferValueObject)evt.getValue();
			for ( int k = 0; k < object_val.getValues().size() ; k++ ) {
				IBufferValue paramValue = object_val.getValues().get(k);
				String pname = paramValue.getName() + ":" + paramValue.toString();
				paramlist.add(pname);
			}
		}
		return paramlist;
	}

}
