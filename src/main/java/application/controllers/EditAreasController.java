/*
 * Shows the model's areas in a list and lets the user add, edit or remove them. init must run
 * first: it binds the list view to an observable wrapper over the list from service.getAreas and
 * installs cells that show each area's name. Add and Edit open a separate area dialog through
 * editArea. That dialog calls updateArea on OK, which puts the area into the list and passes it on
 * to the service. Remove drops the selected area from both the list and the service.
 */
package application.controllers;

import application.Service;

import formats.Area;

import java.io.IOException;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class EditAreasController
{
	private Service service;
	private Stage stage;
	/**
	 * Wraps the service's area list, so adds and removes made through it also change that list.
	 */
	private ObservableList<Area> observableList;
    @FXML
    private ListView<Area> listView;
    
    /**
     * The new area joins the list only when its dialog's OK reaches updateArea.
     */
    @FXML
    private void addClicked(ActionEvent actionEvent)
    {
    	Area area = new Area();
    	editArea(area);
    }
    
    @FXML
    private void editClicked(ActionEvent actionEvent)
    {
    	Area area = listView.getSelectionModel().getSelectedItem();
		if (area!=null)
			editArea(area);
    }
    
    /**
     * The selection is cleared even when nothing was selected.
     */
    @FXML
    private void removeClicked(ActionEvent actionEvent)
    {
    	Area area = listView.getSelectionModel().getSelectedItem();
		if (area!=null)
			deleteArea(area);
		listView.getSelectionModel().clearSelection();
    }

    @FXML
    private void okClicked(ActionEvent actionEvent)
    {
    	stage.hide();
    }

    public void init(Service service, Stage stage)
	{
		this.service=service;
		this.stage=stage;
		List<Area> areas = service.getAreas();
		observableList=FXCollections.observableList(areas);
		listView.setItems(observableList);
		listView.setCellFactory(new Callback<ListView<Area>, ListCell<Area>>()
		{
            @Override
            public ListCell<Area> call(ListView<Area> p)
            {
                ListCell<Area> cell = new ListCell<Area>()
                {
                    @Override
                    protected void updateItem(Area item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        // Empty or reused cells drop their old text and graphic, so no stale name
                        // stays visible.
                        if(!empty && item!=null)
                        {
                            setText(item.getName());
                        }
                        else
                        {
                            setGraphic(null);
                            setText(null);
                        }
                    }
                };

                return cell;
            }
        });
	}
    
    /**
     * Opens a non-modal area dialog and returns its stage; the dialog hides itself on OK.
     */
    public Stage editArea(Area area)
    {
    	FXMLLoader loader = new FXMLLoader();
	    loader.setLocation(getClass().getResource("/EditArea.fxml"));
	    Stage stage = new Stage();
		stage.setResizable(false);
		stage.initStyle(StageStyle.UTILITY);
		stage.setTitle("Zone");
		try
		{
			stage.setScene(new Scene(loader.load()));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The controller exists only after load, so init has to come after it.
		EditAreaController ctrl = loader.getController();
		ctrl.init(this, area);
		stage.show();
		return stage;
    }
    
    /**
     * An area not yet in the list is appended. An existing area is removed and reinserted at the
     * same index so the cell shows the new name.
     */
    public void updateArea(Area area)
    {
    	int index = observableList.indexOf(area);
    	if (index==-1)
    		observableList.add(area);
    	else
    	{
    		observableList.remove(area);
    		observableList.add(index, area);
    	}
    	listView.getSelectionModel().clearSelection();
    	service.updateArea(area);
    }
    
    private void deleteArea(Area area)
    {
    	observableList.remove(area);
    	service.deleteArea(area);
    }
}
