/*
 * Value object pairing a stored value with the text shown for it, plus an optional date. toString
 * returns only the text, so an adapter that renders items through toString, such as an
 * ArrayAdapter, displays the text while getValue returns the code behind it. No setters exist, so
 * fields keep their constructor values.
 */
package com.example.litiangps_android;

/**
 * 自定义Spinner数据类型
 * 
 * SpinnerExt.java
 */
public class SpinnerExt
{
    /**
     * 值
     */
    private String value = "";
    
    /**
     * 值对应的显示文本
     */
    private String text = "";
    /**
     * Stays empty unless the three-argument constructor is used.
     */
    private String date = "";
    public SpinnerExt(){
    	this.value = "";
    	this.text = "";
    }
    /**
     * 构造函数
     * 
     * @param _value 值
     * @param _text 值对应的显示文本
     */
    public SpinnerExt(String _value, String _text)
    {
        this.value = _value;
        this.text = _text;
    }
    public SpinnerExt(String _value, String _text,String _date)
    {
        this.value = _value;
        this.text = _text;
        this.date = _date;
    }
    
    /**
     * 重写toString方法
     * 
     */
    @Override
    public String toString()
    {
        return text;
    }
    
    /**
     * 获取值
     * 
     * @return 值
     */
    public String getValue()
    {
        return value;
    }
    
    /**
     * 获取值对应的显示文本
     * 
     * @return 值对应的显示文本
     */
    public String getText()
    {
        return text;
    }
    
    /**
     * 获取值对应的日期
     * 
     * @return 值对应的日期
     */
    public String getDate()
    {
        return date;
    }
}
