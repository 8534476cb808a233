/*
 * Wraps a LoadUIScenarioRatePropertyPicker for one scenario in a zero-inset panel and hands it a
 * validator that accepts only positive long values. The owning ScenarioViewList decides whether
 * this view is the last one, and release passes cleanup on to the picker.
 */
package com.eviware.loadui.ui.view.scenario;

import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.view.LoadUIScenarioRatePropertyPicker;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.ui.validate.Validators;

import groovy.lang.Closure;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ScenarioRateView extends JPanel {

    private ScenarioViewList scenarioViewList;
    private ScenarioView scenarioView;
    private LoadUIScenarioRatePropertyPicker scenarioRatePropertyPicker;

    public ScenarioRateView(@Assisted ReadyApiEventBus readyApiEventBus, @Assisted LoadTestFacade loadTestFacade,
                            ScenarioViewList scenarioViewList, ScenarioView scenarioView) {
        this.scenarioViewList = scenarioViewList;
        this.scenarioView = scenarioView;
        scenarioRatePropertyPicker = new LoadUIScenarioRatePropertyPicker(loadTestFacade, scenarioViewList, this,
                scenarioView, new Closure<Boolean>(this, this) {
            public Boolean doCall(Object value) {
                return Validators.validLong(value) && Validators.positive(value);
            }
        });
        setLayout(new MigLayout("", "0[]0", "0[]0"));
        add(scenarioRatePropertyPicker);
    }

    public ScenarioView getScenarioView() {
        return scenarioView;
    }

    public int getRateTextFieldXMiddle() {
        return scenarioRatePropertyPicker.getRateTextFieldXMiddle();
    }

    public boolean getIsLast() {

        // Compares by reference, so the result is true only for the exact instance that the list
        // reports as its last rate view.
        if (scenarioViewList.getLastScenarioRateView() == this) {
            return true;
        } else {
            return false;
        }
    }

    public void release() {
        scenarioRatePropertyPicker.release();
    }
}
