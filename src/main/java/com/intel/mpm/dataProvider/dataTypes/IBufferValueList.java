/*
 * Holds an ordered list of child buffer values that parcels through IBufferEntry.write and
 * IBufferEntry.read: the common header, then a count, then each child written or read in turn by
 * the same methods. toString renders the children as text. Scalar children print as "name,value"
 * lines. List or object children print as a header line of field names followed by one line of
 * values per object. IBufferValueObject extends this class and overrides add and clear, so any
 * filling that goes through them also keeps that subclass's name map current.
 */
package com.intel.mpm.dataProvider.dataTypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *         IBufferValueList -
 * 
 *         Basic list data type for buffer. Multiple values can be packed
 *         together using a list.
 */
public class IBufferValueList extends IBufferValue implements Parcelable {
  /**
   * Keeps insertion order; getValues hands out this same list, so changes a caller makes through
   * it bypass add and clear.
   */
  List<IBufferValue> m_values = new ArrayList<IBufferValue>();
  
  /**
   * Create new instance.
   */
  public IBufferValueList() {
    
  }
  
  /**
   * Used by CREATOR; readFromParcel expects the parcel to start with the version, name and type
   * that IBufferEntry.write puts first.
   */
  private IBufferValueList(Parcel data) {
    readFromParcel(data);
  }
  
  /**
   * Create new instance.
   * 
   * @param name of list
   */
  public IBufferValueList(String name) {
    setName(name);
  }
  
  /**
   * Add to list.
   * 
   * @param val to add
   */
  public void add(IBufferValue val) {
    m_values.add(val);
  }
  
  /**
   * Remove all values.
   */
  public void clear() {
    m_values.clear();
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Get values.
   * 
   * @return the values
   */
  public List<IBufferValue> getValues() {
    return m_values;
  }
  
  /**
   * Populate instance's attributes from the Parcel.
   * 
   * @param p   with data
   */
  public void readFromParcel(Parcel p) {
    // Passing this makes IBufferEntry.read refill this instance instead of creating a new one; the
    // children are read recursively and installed through setValues.
    IBufferEntry.read(p, this);
  }
  
  /**
   * Set values.
   * 
   * @param values to set
   */
  public void setValues(List<IBufferValue> values) {
    // Going through clear and add, rather than replacing the field, lets the IBufferValueObject
    // overrides rebuild its name map as well.
    clear();
    for (IBufferValue v : values) {
      add(v);
    }
  }
  
  @Override
  public String toString() {
    // A long child "cpu"=5 followed by a float child "t"=1.5 renders as "cpu,5\nt,1.5\n".
    StringBuffer n = new StringBuffer();
    for (int i = 0; i < getValues().size(); i++) {
      IBufferValue b = getValues().get(i);
      if (b instanceof IBufferValueString) {
        IBufferValueString sb = (IBufferValueString) b;
        n.append(sb.getName());
        n.append(",");
        n.append(sb.getValue());
      } else if (b instanceof IBufferValueLong) {
        IBufferValueLong sb = (IBufferValueLong) b;
        n.append(sb.getName());
        n.append(",");
        n.append(sb.getValue());
      } else if (b instanceof IBufferValueFloat) {
        IBufferValueFloat sb = (IBufferValueFloat) b;
        n.append(sb.getName());
        n.append(",");
        n.append(sb.getValue());
      } else if ((b instanceof IBufferValueObject) || (b instanceof IBufferValueList)) {
        IBufferValueList ib = null;
        if (b instanceof IBufferValueObject) {
          // For an object child, the table comes from its variable named "data", which this cast
          // requires to be a list.
          ib = (IBufferValueList) ((IBufferValueObject) b).getVariable("data");
        } else {
          ib = (IBufferValueList) b;
        }
        List<IBufferValue> data = ib.getValues();
        boolean first = true;
        // Header: names of the first object's fields, then nested field names
        for (IBufferValue b2 : data) {
          if (b2 instanceof IBufferValueObject) {
            IBufferValueObject bVal = (IBufferValueObject) b2;
            List<IBufferValue> vals = bVal.getValues();
            if (first) {
              int cc = 0;
              for (IBufferValue val : vals) {
                n.append(val.getName());
                if (cc < vals.size() - 1) {
                  n.append(",");
                } else {
                  n.append("\n");
                }
                cc++;
              }
              first = false;
            } else {
              for (IBufferValue b3 : vals) {
                if (b3 instanceof IBufferValueObject) {
                  IBufferValueObject cVal = (IBufferValueObject) b3;
                  n.append("\t");
                  List<IBufferValue> vals2 = cVal.getValues();
                  int cc = 0;
                  for (IBufferValue val : vals2) {
                    n.append(val.getName());
                    if (cc < vals2.size() - 1) {
                      n.append(",");
                    } else {
                      n.append("\n");
                    }
                    cc++;
                  }
                }
              }
            }
          }
        }
        
        // Rows: the values of each entry
        for (IBufferValue b2 : data) {
          if (b2 instanceof IBufferValueString) {
            n.append(((IBufferValueString) b2).getValue());
          } else if (b2 instanceof IBufferValueLong) {
            n.append(((IBufferValueLong) b2).getValue());
          } else if (b2 instanceof IBufferValueFloat) {
            n.append(((IBufferValueFloat) b2).getValue());
          } else if (b2 instanceof IBufferValueObject) {
            IBufferValueObject bVal = (IBufferValueObject) b2;
            List<IBufferValue> vals = bVal.getValues();
            int cc = 0;
            for (IBufferValue val : vals) {
              if (val instanceof IBufferValueObject) {
                IBufferValueObject sb = (IBufferValueObject) val;
                // A nested object starts a new tab-indented line, and its own count cc2 decides
                // between comma and newline.
                n.append("\n");
                n.append("\t");
                List<IBufferValue> vals2 = sb.getValues();
                int cc2 = 0;
                for (IBufferValue val2 : vals2) {
                  if (val2 instanceof IBufferValueString) {
                    n.append(((IBufferValueString) val2).getValue());
                  } else if (val2 instanceof IBufferValueLong) {
                    n.append(((IBufferValueLong) val2).getValue());
                  } else if (val2 instanceof IBufferValueFloat) {
                    n.append(((IBufferValueFloat) val2).getValue());
                  }
                  if (cc2 < vals2.size() - 1) {
                    n.append(",");
                  } else {
                    n.append("\n");
                  }
                  cc2++;
                }
              } else {
                if (val instanceof IBufferValueString) {
                  n.append(((IBufferValueString) val).getValue());
                } else if (val instanceof IBufferValueLong) {
                  n.append(((IBufferValueLong) val).getValue());
                } else if (val instanceof IBufferValueFloat) {
                  n.append(((IBufferValueFloat) val).getValue());
                }
                if (cc < vals.size() - 1) {
                  n.append(",");
                } else {
                  n.append("\n");
                }
              }
              // cc also counts nested objects, so the newline after a scalar depends on its
              // position among all fields, not just scalar ones.
              cc++;
            }
          }
        }
        // Skips the newline at the end of the loop, because the table output already ends its rows
        // itself; children of an unknown type are skipped the same way.
        continue;
      } else {
        continue;
      }
      n.append("\n");
    }
    
    return n.toString();
  }
  
  /**
   * Save instance attributes to the Parcel.
   * 
   * @param p to receive data
   * @param flags to use
   */
  public void writeToParcel(Parcel p, int flags) {
    // IBufferEntry.write tags this as TYPE_LIST only when it is not an IBufferValueObject; objects
    // are tagged TYPE_OBJECT, so IBufferEntry.read rebuilds them as the right class.
    IBufferEntry.write(p, this);
  }
  
  /**
   * Used to regenerate object.
   */
  public static final Parcelable.Creator<IBufferValueList> CREATOR = new Parcelable.Creator<IBufferValueList>() {
    
    @Override
    public IBufferValueList[] newArray(int size) {
      return null;
    }
    
    @Override
    public IBufferValueList createFromParcel(Parcel source) {
      return new IBufferValueList(source);
    }
  };
}
