import symantec.itools.awt.ImageButton;

/**
 * The image button of the play/stop, pin and up/down controls. A disabled
 * button does not fire ActionEvents.
 */
public class VTImageButton extends ImageButton
{
}
