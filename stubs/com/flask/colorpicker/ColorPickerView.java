// Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colour picker, which Maven Central
// does not serve): only the WHEEL_TYPE that edit/toolbar/ToolbarItem hands to the builder.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }
}
