package com.intel.mpm.dataProvider.impl;

import android.content.Context;

import com.intel.mpm.dataProvider.AsyncBufferInterface;
import com.intel.mpm.dataProvider.IDataProvider;
import com.intel.mpm.dataProvider.dataTypes.IAsyncBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base data provider class.
 */
public class BaseDataProviderImpl implements IDataProvider {
    /**
     * Holds every piece of data switched on by addData, including each associated piece, in the
     * order added; start, stop and update walk this list.
     */
    protected ArrayList<IData> m_activeData;
    /**
     * Filled once, lazily, from the associated data of every possible data; its keys decide which
     * data addData accepts, and the value is never read.
     */
    private final HashMap<IData, Boolean> m_dataMap;
    private final ArrayList<IData> m_possibleData;
    private AsyncBufferInterface m_asyncInterface;
    private Context m_context;

    public BaseDataProviderImpl() {
        m_dataMap = new HashMap<>();
        m_possibleData = new ArrayList<>();
        m_activeData = new ArrayList<>();
        m_asyncInterface = null;
        m_context = null;
    }

    /**
     * Adds data to the list of possible data sources of this data provider.
    */
    public void addPossibleData(IData iData) {
        m_possibleData.add(iData);
    }

    @Override
    public void addData(IData iData) {
        // Raw iterators are cast to IData by hand below, so anything else in the associated data
        // fails with a ClassCastException.
        Iterator iterator;
        //
        // Populate the data map with possible data
        // if it wasn't done yet...
        //
        if (m_dataMap.size() == 0) {
            iterator = getPossibleData();
            while (iterator.hasNext()) {
                IData data = (IData) iterator.next();
                Iterator iterator2 = data.getAssociatedData();
                while (iterator2.hasNext()) {
                    IData iData2 = (IData) iterator2.next();
                    m_dataMap.put(iData2, true);
                }
            }
        }
        //
        // It makes no sense to add data that is not supported...
        //
        if (m_dataMap.containsKey(iData)) {
            //
            // If a data structure is composed of multiple data due to its
            // complexity, all of them must be added...
            //
            iterator = iData.getAssociatedData();
            while (iterator.hasNext()) {
                IData iData2 = (IData) iterator.next();
                iData2.setActive(true);
                m_activeData.add(iData2);
            }
        }
    }

    /**
     * Returns buffer management object.
     */
    @Override
    public IAsyncBufferedData getAsyncBuffer() {
        // Throws a NullPointerException unless setAsyncBufferInterface was called first.
        return m_asyncInterface.getAsyncBuffer();
    }

    @Override
    public Context getContext() {
        return m_context;
    }

    @Override
    public Iterator<IData> getData() {
        return m_activeData.iterator();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public List<String> getOutputFiles() {
        return new ArrayList<>();
    }

    @Override
    public Iterator<IData> getPossibleData() {
        return m_possibleData.iterator();
    }

    @Override
    public boolean initialize(Context context) {
        return true;
    }

    @Override
    public void onDynamicLoad(Context context, String componentName, String apkPath) {

    }

    @Override
    public void resetData() {
        //
        // Reset data to be inactive.
        // Some data structures can be composed of multiple pieces
        // of data. Always make sure all data is covered!
        //
        Iterator iterator = m_activeData.iterator();
        while (iterator.hasNext()) {
            IData data = (IData) iterator.next();
            for (Iterator iterator2 = data.getAssociatedData(); iterator2.hasNext();) {
                IData iData = (IData) iterator2.next();
                iData.setActive(false);
            }
        }
        m_activeData.clear();
    }

    @Override
    public void setAsyncBufferInterface(AsyncBufferInterface asyncBufferInterface) {
        m_asyncInterface = asyncBufferInterface;
    }

    @Override
    public void setBuffers(List<IBufferedData> list) {
    }

    @Override
    public boolean setParameter(String s, String s2) {
        return false;
    }

    /**
     * Sets the source string of all possible data.
     */
    protected void setSource(String sourceString) {
        Iterator iterator = getPossibleData();
        while (iterator.hasNext()) {
            IData data2 = (IData) iterator.next();
            data2.setSource(sourceString);
            Iterator iterator2 = data2.getAssociatedData();
            while (iterator2.hasNext()) {
                IData iData = (IData) iterator2.next();
                iData.setSource(sourceString);
            }
        }
    }

    @Override
    public boolean start(Context context, long l) {
        // Returns false only when no data is active; the context is stored even then.
        boolean started = false;
        m_context = context;
        for (IData data : m_activeData ) {
            data.start(l);
            started = true;
        }
        return started;

    }

    @Override
    public void stop() {
        for ( IData data : m_activeData ) {
            data.stop();
        }
    }

    @Override
    public void update(long l) {
        for ( IData data : m_activeData ) {
            data.update(l);
        }
    }
}
