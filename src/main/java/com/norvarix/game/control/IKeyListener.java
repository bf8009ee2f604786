/*
 * Callback that receives the whole bit set of pressed game keys after any change.
 */
package com.norvarix.game.control;

public interface IKeyListener{
        /**
         * 当一个或多个键状态改变时调用这个接口
         * keyStates 新按键状态
         */
	void onKeyChanged(int keyStates);
}
