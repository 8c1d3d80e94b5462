/*
 * Dialog for a sector's offset, height, flag value, stairs mark and terrain type. init copies the
 * sector's values into the controls before any listener exists, so that first fill triggers
 * nothing. It then wires listeners that keep the flag field, the four preset buttons, the Other
 * button and the stairs box in step with each other. onOk parses the fields with getInt, writes
 * them back to the sector and refreshes its colour and polygon. Text that getInt cannot read
 * counts as 0.
 */
package application.controllers;

import formats.Flags;
import formats.Sector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

public class EditSectorController
{
    private Stage stage;
    private Sector sector;
    @FXML //  fx:id="btnOk"
    Button btnOk;
    @FXML //  fx:id="chkStairs"
    CheckBox chkStairs;
    @FXML //  fx:id="grpTerrain"
    ToggleGroup grpTerrain;
    @FXML //  fx:id="grpType"
    ToggleGroup grpType;
    @FXML //  fx:id="txtType"
    TextField txtType;
    @FXML //  fx:id="txtHeight"
    TextField txtHeight;
    @FXML //  fx:id="txtOffset"
    TextField txtOffset;
    @FXML //  fx:id="radioLand"
    RadioButton radioLand;
    @FXML //  fx:id="radioSnow"
    RadioButton radioSnow;
    @FXML //  fx:id="radioWater"
    RadioButton radioWater;
    @FXML //  fx:id="radioDeepWater"
    RadioButton radioDeepWater;
    @FXML //  fx:id="radioConveyor"
    RadioButton radioConveyor;
    /**
     * Preset flag values; choosing one writes its number into txtType.
     */
    @FXML //  fx:id="radio384"
    RadioButton radio384;
    @FXML //  fx:id="radio260"
    RadioButton radio260;
    @FXML //  fx:id="radio276"
    RadioButton radio276;
    @FXML //  fx:id="radio448"
    RadioButton radio448;
    @FXML //  fx:id="radioOther"
    RadioButton radioOther;

    public void init(Stage stage, Sector sector)
    {
        this.stage = stage;
        this.sector = sector;

        // A filter runs in the capture phase, ahead of the focused control's own handlers, so
        // Enter fires OK even while a text field has focus.
        stage.addEventFilter(KeyEvent.KEY_PRESSED, ev ->
        {
            if (ev.getCode() == KeyCode.ENTER)
            {
                btnOk.fire();
                ev.consume();
            }
        });
        txtHeight.setText(sector.getHeight() + "");
        txtOffset.setText(sector.getOffset() + "");
        
        int flags = sector.getFlags().getValue();
        txtType.setText("" + flags);
        // The flag field is editable only for values outside the presets; the default branch below
        // enables it again.
        txtType.setDisable(true);
        // An odd value such as 385 ticks the stairs box.
        if (flags % 2 == 1)
            chkStairs.setSelected(true);
        // The values 384, 260, 276 and 448 select their own button; anything else, such as 385 or
        // 0, selects Other.
        switch (flags)
        {
            case 384:
                radio384.setSelected(true);
                break;
            case 260:
                radio260.setSelected(true);
                break;
            case 276:
                radio276.setSelected(true);
                break;
            case 448:
                radio448.setSelected(true);
                break;

            default:
            	radioOther.setSelected(true);
            	txtType.setDisable(false);
                break;
        }
        // Types outside the five listed fall back to Land.
        switch (sector.getType())
        {
            case SNOW:
                radioSnow.setSelected(true);
                break;
            case LAND:
                radioLand.setSelected(true);
                break;
            case WATER:
                radioWater.setSelected(true);
                break;
            case DEEP_WATER:
                radioDeepWater.setSelected(true);
                break;
            case CONVEYOR:
                radioConveyor.setSelected(true);
                break;
            default:
            	radioLand.setSelected(true);
                break;
        }

        // Sets or clears bit 0 and switches to Other, because the value no longer equals a preset.
        // The mask also clears bits above bit 12: 385 becomes 384, and 8193 becomes 0. When the
        // value already matches the box, as after a preset or a typed value, nothing changes.
        chkStairs.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                int type = getInt(txtType.getText());
                if (newValue)
                    type |= Flags.RAMP;
                else
                    type &= 0b1111111111110;
                if (type == getInt(txtType.getText()))
                    return;
                txtType.setText("" + type);
                grpType.selectToggle(radioOther);
            }
        });

        radio384.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                // Selecting a preset writes its number. The text listener then unticks stairs
                // because the number is even, so the setSelected(false) here only repeats that. If
                // stairs was ticked, its listener clears bit 0 of 384 and gets 384. It finds that
                // value already in the field and returns, so Other is not selected.
                if (newValue)
                {
                    txtType.setText("384");
                    chkStairs.setSelected(false);
                }
            }
        });
        radio260.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    txtType.setText("260");
                    chkStairs.setSelected(false);
                }
            }
        });
        radio276.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    txtType.setText("276");
                    chkStairs.setSelected(false);
                }
            }
        });
        radio448.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    txtType.setText("448");
                    chkStairs.setSelected(false);
                }
            }
        });
		// The field is enabled only when the newly selected button's label text is empty; a
		// cleared selection leaves it as it is.
		grpType.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
		    @Override
			public void changed(ObservableValue<? extends Toggle> ov, Toggle oldToggle, Toggle newToggle)
		    {
		    	if (grpType.getSelectedToggle()!=null)
		    	{
			    	String text = ((RadioButton)grpType.getSelectedToggle()).getText();
			    	if(text.length()==0)
			    		txtType.setDisable(false);
			    	else
			    		txtType.setDisable(true);
		    	}
		    }
		});
        txtType.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // Non-digits are stripped, and the setText call runs this listener again with the
                // cleaned text. The parity check keeps the stairs box matching bit 0; an empty
                // field counts as 0.
                if (!newValue.matches("\\d*"))
                    txtType.setText(newValue.replaceAll("[^\\d]", ""));
                if (getInt(txtType.getText()) % 2 == 1)
                	chkStairs.setSelected(true);
                else
                	chkStairs.setSelected(false);
            }
        });
        txtHeight.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // Height accepts an optional leading minus and digits; any other keystroke reverts
                // the text. A lone "-" is allowed and later reads as 0.
                if(!newValue.matches("[-]?[0-9]*"))
                    txtHeight.setText(oldValue);
            }
        });

        txtOffset.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // Same rule as the height field.
                if(!newValue.matches("[-]?[0-9]*"))
                    txtOffset.setText(oldValue);
            }
        });

    }

    @FXML
    private void onOk()
    {
        sector.setOffset(getInt(txtOffset.getText()));
        sector.setHeight(getInt(txtHeight.getText()));
        // Offset and height are written first; setBz reads the height back, so it gets the new
        // value.
        sector.setBz(sector.getHeight());
        int flags = getInt(txtType.getText());
        // Zero, which is also what an empty or unreadable field gives, is stored as 384.
        if(flags==0)
        	flags=384;
        // The sector's own Flags object is changed in place and then set back on the sector.
        Flags f = sector.getFlags();
        f.setValue(flags);
        sector.setFlags(f);

        Sector.Type type;
        // When none of the first four buttons is selected, the sector becomes Conveyor.
        if (radioLand.isSelected())
            type = Sector.Type.LAND;
        else if (radioSnow.isSelected())
            type = Sector.Type.SNOW;
        else if (radioWater.isSelected())
            type = Sector.Type.WATER;
        else if (radioDeepWater.isSelected())
            type = Sector.Type.DEEP_WATER;
        else
            type = Sector.Type.CONVEYOR;

        sector.setType(type);
        // Colour and shape are refreshed only after the type and values are set, so they draw from
        // the new values.
        sector.updatePolygonColor();
        sector.updatePolygon();

        stage.hide();
    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects: empty text, a lone "-", or a number
     * outside int range such as 99999999999.
     */
    private int getInt(String text)
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(text);
        }
        catch (NumberFormatException ex)
        {
        }
        return value;
    }
}
