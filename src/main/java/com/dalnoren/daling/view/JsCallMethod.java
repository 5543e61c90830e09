/*
 * Forwards each key and content pair passed to configMenu to one registered listener, which can be
 * replaced at any time.
 */
package com.dalnoren.daling.view;

public class JsCallMethod {
    /**
     * 将js传入的内容回传给监听者。
     *
     * @param content 传递进来的内容
     */
    public void configMenu(String key, String content) {
        returnData(key, content);
    }
    OnJsReturnInterface onjsreturninterface;
    public void setOnJsReturnDataListener(OnJsReturnInterface onjsreturninterface){
        this.onjsreturninterface=onjsreturninterface;
    }
    private void returnData(String key,String content){
        // Pairs that arrive before a listener is set are discarded, not queued.
        if(onjsreturninterface!=null){
            onjsreturninterface.returnData(key,content);
        }
    }
    public interface OnJsReturnInterface{
        void returnData(String key,String content);
    }
}
