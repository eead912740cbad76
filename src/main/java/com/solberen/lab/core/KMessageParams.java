/*
 * Wraps an Object array of message arguments, read either by index or through a cursor that each
 * no-argument getter advances. Numeric and boolean getters all go through getString, which uses
 * toString, so an argument may be a String or a boxed value alike.
 */
package com.solberen.lab.core;

public class KMessageParams {
    static  KMessageParams Init(Object ...args){
        KMessageParams kp= new KMessageParams(args);
        return kp;
    }
    protected  Object[]  list;
    protected  int length;
    protected  int curIndex;
    
    public KMessageParams(Object[] list){
        this.list=list;
        length  =list!=null?list.length:0;
        curIndex=0;
    }

	public int getCount(){
        if(list==null)return 0;
        return list.length;
    }

    public void resetOffset(){
        curIndex=0;
    }

    public Object getObject(int index){
        return list[index];
    }

    /**
     * Parses the string form, e.g. "12" gives 12; a missing or non-numeric argument throws.
     */
    public int getInt(int index){
        return java.lang.Integer.parseInt(getString(index));
    }

    public long getLong(int index){
        return java.lang.Long.parseLong(getString(index));
    }

    public float getFloat(int index){
        return java.lang.Float.parseFloat(getString(index));
    }

    public double getDouble(int index){
        return java.lang.Double.parseDouble(getString(index));
    }

    /**
     * An index past the end or a null element yields null instead of throwing; list itself must be
     * non-null.
     */
    public String getString(int index){
    	String s = null;
    	if(index<list.length)
    	{
    		Object obj = list[index];
    		if(obj!=null)
    		s=obj.toString();
    	}
    	return s;
    }

    /**
     * Case-insensitive: "TRUE" gives true, while "1", "yes" or null give false.
     */
    public boolean getBoolean(int index){
        String booValue=getString(index) ;
        if(booValue!=null){
            booValue=booValue.toLowerCase();
        }
        return booValue!=null&&booValue.equals("true")?true:false;
    }

    /**
     * Post-increment reads the current slot, then advances: at curIndex 0, getInt() reads index 0
     * and leaves 1.
     */
    public int getInt(){
        return getInt(curIndex++);
    }
    public long getLong(){
        return getLong(curIndex++);
    }
    public float getFloat(){
        return getFloat(curIndex++);
    }
    public double getDouble(){
        return getDouble(curIndex++);
    }
    public String getString(){
        return getString(curIndex++);
    }
    public boolean getBoolean(){
        return getBoolean(curIndex++);
    }
}
