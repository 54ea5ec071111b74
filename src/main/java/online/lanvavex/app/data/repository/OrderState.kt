/*
 * Lists the order stages Book, Inspect, Drive and Park, each overriding toControlState to return
 * the ControlState constant of the same name, so callers convert without a when expression.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.presentation.view.ControlState

enum class OrderState
{
    Book
            {
                override fun toControlState(): ControlState
                {
                    return ControlState.BOOK;
                }
            },

    Inspect
            {
                override fun toControlState(): ControlState
                {
                    return ControlState.INSPECT;
                }
            },

    Drive
            {
                override fun toControlState(): ControlState
                {
                    return ControlState.DRIVE;
                }
            },

    Park
            {
                override fun toControlState(): ControlState
                {
                    return ControlState.PARK;
                }
            };

    // Abstract, so any new stage must supply its own mapping or the enum will not compile.
    abstract fun toControlState(): ControlState;
}
