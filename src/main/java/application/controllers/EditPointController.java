/*
 * Dialog for changing one point's coordinates. init fills both fields and makes Enter fire OK. It
 * also adds listeners that undo any keystroke that leaves text other than an optional minus,
 * digits and at most one dot. onOK checks the fields, converts Y back to stored scale, sets the
 * point and hides the dialog.
 */
package application.controllers;

import formats.Point;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class EditPointController
{
    @FXML
    private TextField txtX;
    @FXML
    private TextField txtY;
    @FXML
    private Button btnOk;
    
    private Stage stage;
    private Point point;
    
    public void init(Stage stage, Point point)
    {
    	this.stage=stage;
    	this.point=point;
    	txtX.setText(point.x.get()+"");
        // Y is shown in screen scale, stored divided by 1.5557
        txtY.setText(point.y.get()*1.5557+"");
        // Enter anywhere in the window fires OK and is consumed.
        stage.addEventHandler(KeyEvent.KEY_PRESSED, ev ->
        {
        	if (ev.getCode() == KeyCode.ENTER)
        	{
        		btnOk.fire();
        		ev.consume();
        	}
        });
        txtX.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                // The pattern accepts partial input such as "", "-", "." and "12.", so typing can
                // go on. Text such as "1.2.3" or "--" is reverted to the previous value.
                if(!newValue.matches("-?(\\d*\\.)?\\d*"))
                	txtX.setText(oldValue);
            }
        });
        txtY.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                if(!newValue.matches("-?(\\d*\\.)?\\d*"))
                	txtY.setText(oldValue);
            }
        });
    }

    @FXML
    private void onOK()
    {
        String errorMsg="";
        double x = 0;
        double y = 0;
        // Empty fields, and fields without a digit such as "-" or ".", are rejected here. All
        // messages are collected so a single alert lists both problems.
        if(txtX.getText().length()==0)
        	errorMsg+="X must not be empty!\r\n";
        else if(!txtX.getText().matches(".*\\d.*"))
        	errorMsg+="X must be a number!\r\n";
        if(txtY.getText().length()==0)
        	errorMsg+="Y must not be empty!\r\n";
        else if(!txtY.getText().matches(".*\\d.*"))
        	errorMsg+="Y must be a number!\r\n";
        // Parsing runs only when no message was collected. Text that passed both checks, such as
        // "12." or "-.5", parses as a double.
        if(errorMsg.length()==0)
        {
        	x=Double.parseDouble(txtX.getText());
        	// The division undoes the display scaling: entering 155.57 stores about 100.
        	y=Double.parseDouble(txtY.getText())/1.5557;
        }
        if (errorMsg.length()!=0)
        {
        	Alert alert = new Alert(Alert.AlertType.ERROR);
	        alert.initStyle(StageStyle.UTILITY);
			alert.setTitle("Invalid input");
			alert.setHeaderText(null);
			alert.setContentText(errorMsg);
			alert.showAndWait();
			return;
        }
        // The point changes only after both values have parsed.
        point.setXY(x, y);
        stage.hide();
    }
}
