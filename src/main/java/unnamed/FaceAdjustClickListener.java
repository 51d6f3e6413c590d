/*
 * Click handler for the intelligent face-shape preparation fragment, with the action chosen by a
 * code given at construction. Codes 0 and 1 mark the boy or girl option as selected, clear the
 * other, and record the choice in the fragment's IntelligentRepository when one exists. Code 2
 * dismisses the fragment. Any other code starts the calculation: it requires one option to be
 * selected, opens IntelligentShapeCalculateFragment with the same dependencies, component and
 * AI-enhance flag, reports the chosen sex and then dismisses this fragment.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlinx.coroutines.flow.StateFlow;

import tv.athena.live.beauty.component.beauty.BeautyComponent;
import tv.athena.live.beauty.component.beauty.statistics.StatisticReporter;
import tv.athena.live.beauty.ui.bridge.CommonSingleServiceKt;
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapeCalculateFragment;
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment;

public final class FaceAdjustClickListener implements View.OnClickListener {
    public final int action;

    public FaceAdjustClickListener(IntelligentShapePrepareFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final IntelligentShapePrepareFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = action;
        IntelligentShapePrepareFragment prepareFragment = fragment;
        switch (i) {
            // Both frames are updated, so exactly one of them shows as selected.
            case 0:
                ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_boy)).setSelected(true);
                ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_girl)).setSelected(false);
                IntelligentRepository repository = prepareFragment.getIntelligentRepository();
                // Without a repository, only the view state changes.
                if (repository != null) {
                    repository.setBoySelected(true);
                }
                return;
            case 1:
                ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_boy)).setSelected(false);
                ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_girl)).setSelected(true);
                IntelligentRepository intelligentRepository = prepareFragment.getIntelligentRepository();
                if (intelligentRepository != null) {
                    intelligentRepository.setBoySelected(false);
                }
                return;
            case 2:
                prepareFragment.dismiss();
                return;
            default:
                boolean isBoySelect = ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_boy)).isSelected();
                boolean isGirlSelect = ((FrameLayout) prepareFragment.findCachedView(R.id.sex_select_girl)).isSelected();
                boolean isAiEnhance = prepareFragment.aiEnhance;
                BeautyComponent mBeautyComponent = prepareFragment.beautyComponent;
                BeautyLog.logInfo("IntelligentShape", "[IntelligentShapePrepareFragment] [startclick ] " + isBoySelect + " - " + isGirlSelect);
                // With neither option chosen, a message asks the user to select a sex and the
                // fragment stays open.
                if (!isBoySelect && !isGirlSelect) {
                    MessageHelper messageHelper = CommonSingleServiceKt.getMessageHelper();
                    String string = prepareFragment.getString(R.string.select_sex);

                    messageHelper.showMessage(0, string);
                } else {
                    FragmentActivity activity = prepareFragment.getActivity();
                    FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
                    // Without an activity there is no fragment manager, so nothing is shown and
                    // this fragment stays open.
                    if (fragmentManager == null) {
                        BeautyLog.logInfo("FaceAdjustEffectFragment", "activity manager == null");
                        return;
                    }
                    // skipExit is set before this fragment is dismissed at the end of this branch.
                    prepareFragment.skipExit = true;

                    new IntelligentShapeCalculateFragment(prepareFragment.dependencies, mBeautyComponent, isAiEnhance).show(fragmentManager, "IntelligentShapeCalculateFragment");

                    IntelligentRepository currentRepository = prepareFragment.getIntelligentRepository();
                    // sex stays null when the repository or its flow is missing, and
                    // String.valueOf then reports the text "null".
                    Integer sex = null;
                    if (currentRepository != null) {
                        StateFlow stateFlow = currentRepository.sexFlow;
                        if (stateFlow != null) {
                            sex = (Integer) stateFlow.getValue();
                        }
                    }
                    if (mBeautyComponent != null) {
                        StatisticReporter mStatisticReporter = mBeautyComponent.statisticReporter;
                        if (mStatisticReporter != null) {
                            mStatisticReporter.reportIntelligentOperation(String.valueOf(sex), "1", isAiEnhance);
                        }
                    }

                    // This fragment is dismissed only after the calculate fragment is shown and
                    // the report is sent.
                    prepareFragment.dismiss();
                }
        }

    }
}
