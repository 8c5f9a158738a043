/*
 * Shows one insurance item's verification status and wires the actions that status allows. bind
 * stores the item, a delete listener and a weak reference to the activity, then updateState maps
 * the item's status string to one of four ViewState objects. Each state's applyState toggles the
 * verify label and edit icon and sets a click handler. Clicks open dialogs that either launch
 * AddInsuranceCardActivity with request code 1 or post a delete request, whose zero result
 * notifies the DeleteListener. Until bind runs with a non-null item, state is a CheckingState that
 * was never applied, so the inflated layout shows unchanged.
 */
package cn.valmevex.mydoctor.view.buiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsuranceCardActivity;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PostRequest;
import cn.valmevex.mydoctor.framework.request.ResultEntity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import java.lang.ref.WeakReference;

public class ValidateInsurancesEditView extends FrameLayout{

    private TextView verifyText;

    /**
     * Captured from the inflated layout so ReviewingState can restore the label after InvalidState
     * has turned it red.
     */
    private ColorStateList defaultVerifyColors;

    /**
     * Kept for the same reason as the colors, so the invalid message can be replaced by the
     * layout's original text.
     */
    private CharSequence defaultVerifyText;

    private ImageView editButton;

    /**
     * Replaced rather than mutated on each status change; getStatus reports its value.
     */
    private ViewState state;

    private Context context;

    private YGInsuranceItem item;

    private DeleteListener listener;

    /**
     * Each state pairs a widget arrangement with the exact status string that updateState matched
     * to choose it.
     */
    private interface ViewState {
        void applyState();

        String getStatusValue();
    }

    /**
     * Also the fallback for any unrecognised status, so getStatus returns "checking" even when the
     * item carried some other non-empty value.
     */
    private class CheckingState implements ViewState {
        @Override
        public void applyState() {
            verifyText.setVisibility(GONE);
            editButton.setVisibility(VISIBLE);
            // A GONE view gets no clicks, so a listener left on the hidden label by an earlier
            // state has no effect here.
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showValidateDialog();
                }
            });
        }

        @Override
        public String getStatusValue() {
            return "checking";
        }

    }

    /**
     * The label itself is the delete trigger in this state, and it goes through confirmDelete.
     */
    private class ReviewingState implements ViewState {
        @Override
        public void applyState() {
            verifyText.setVisibility(VISIBLE);
            verifyText.setTextColor(defaultVerifyColors);
            verifyText.setText(defaultVerifyText);
            editButton.setVisibility(GONE);
            verifyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }

        @Override
        public String getStatusValue() {
            return "reviewing";
        }
    }

    /**
     * Unlike CheckingState, the icon skips the validate dialog and goes straight to the removal
     * confirmation.
     */
    private class ValidState implements ViewState {
        @Override
        public void applyState() {
            verifyText.setVisibility(GONE);
            editButton.setVisibility(VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveDialog();
                }
            });
        }

        @Override
        public String getStatusValue() {
            return "valid";
        }
    }

    /**
     * The red label opens the editor so the user can correct the card details.
     */
    private class InvalidState implements ViewState {
        @Override
        public void applyState() {
            verifyText.setVisibility(VISIBLE);
            verifyText.setTextColor(context.getResources().getColor(R.color.red));
            verifyText.setText(context.getString(R.string.insurance_invalid));
            editButton.setVisibility(GONE);
            verifyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editItem();
                }
            });
        }

        @Override
        public String getStatusValue() {
            return "invalid";
        }
    }

    public ValidateInsurancesEditView(Context context) {
        this(context, null);
    }

    public ValidateInsurancesEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated exactly once per instance.
     */
    public ValidateInsurancesEditView(Context context, AttributeSet attrs , int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        context = getContext();
        // Passing this as the root with attachToRoot false resolves the layout's params against
        // the FrameLayout; the view is then added by hand after clearing any existing children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_validate_insurances_edit, this, false);
        verifyText = (TextView) contentView.findViewById(R.id.tv_verify);
        editButton = (ImageView) contentView.findViewById(R.id.iv_edit);
        defaultVerifyColors = verifyText.getTextColors();
        defaultVerifyText = verifyText.getText();

        removeAllViews();
        addView(contentView);
        state = new CheckingState();
    }

    /**
     * Weak so this view does not keep the activity alive; editItem reads it at click time.
     */
    private WeakReference<Activity> activityRef;

    /**
     * A null item leaves the state and widgets as they were, but the item and listener fields are
     * still overwritten, to null in the item's case.
     */
    public void bind(Activity activity, YGInsuranceItem item, DeleteListener l) {
        this.item = item;
        this.listener = l;
        this.activityRef = new WeakReference<>(activity);
        if(item != null) {
            updateState(item.status);
        }
    }

    /**
     * Before any bind this returns "checking" from the initial state.
     */
    public String getStatus() {
        return state != null ? state.getStatusValue() : null;
    }

    /**
     * For example, "valid" picks ValidState, which hides the label and shows the icon. "expired"
     * falls to the default CheckingState. A null or empty status only logs, and the state and
     * widgets stay unchanged.
     */
    private void updateState(String status) {
        if(!TextUtils.isEmpty(status)) {
            switch (status) {
                case "reviewing":
                    state = new ReviewingState();
                    break;
                case "valid":
                    state = new ValidState();
                    break;
                case "invalid":
                    state = new InvalidState();
                    break;
                default:
                    state = new CheckingState();
                    break;
            }
            state.applyState();
            return;
        }

        LogUtils.error("MyInsurancesCell", "不存在 status 字段");
    }

    /**
     * In this dialog only choice 1 deletes; any other choice just closes it.
     */
    private void confirmDelete() {
        if(item != null) {
            String message = context.getString(R.string.cancel_insurance_is_delete_this);
            DialogHelper.showWarmPromptDialog(context, message, true, new DialogHelper.ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    if(which == 1) {
                        deleteItem();
                    }
                }
            });
        }
    }

    /**
     * Posts the item id. The JSON body is parsed with Gson into ResultEntity, and only a data
     * value of 0 reaches the listener. An empty response or any other code does nothing.
     */
    private void deleteItem() {
        RequestParams params = new RequestParams();
        params.put("id", item.id);

        new PostRequest("/app.deleteInsuranceItem", params, new CustomHttpResponseListener() {
            @Override
            public void handleJsonResponse(String response) {
                if(!TextUtils.isEmpty(response)) {
                    ResultEntity entity = new com.google.gson.Gson().fromJson(response, ResultEntity.class);
                    if(entity.data == 0) {
                        if(listener != null) {
                            listener.onDeleted(item);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {

            }
        });
    }

    /**
     * Request code 1 lets the hosting activity's onActivityResult pick up the edit result.
     */
    private void editItem() {
        if(item != null) {
            Intent intent = new Intent(context, AddInsuranceCardActivity.class);
            intent.putExtra("type", "EditInsurance");
            intent.putExtra("id", item.id);
            activityRef.get().startActivityForResult(intent, 1);
        }
    }

    /**
     * Choice 0 opens the same editor as editItem, but it gets the activity by casting context
     * rather than through activityRef. Any other choice chains into the removal confirmation.
     */
    private void showValidateDialog() {
        DialogHelper.showCustomDialog(context,
                context.getResources().getString(R.string.insure_dialog_attach_title),
                context.getResources().getString(R.string.insure_dialog_attach_content),
                context.getResources().getString(R.string.valid_insurance),
                context.getResources().getString(R.string.dialog_remove),
                true, true, new DialogHelper.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            //验证保险
                            if(item != null) {
                                Intent intent = new Intent(context, AddInsuranceCardActivity.class);
                                intent.putExtra("type", "EditInsurance");
                                intent.putExtra("id", item.id);
                                ((Activity) context).startActivityForResult(intent, 1);
                            }
                        } else {
                            LogUtils.error("tag", "删除");
                            showRemoveDialog();
                        }
                    }
                });
    }

    /**
     * Here choice 0 only logs and every other choice deletes, the reverse of the index test in
     * confirmDelete.
     */
    private void showRemoveDialog() {
        DialogHelper.showWarmPromptDialog(context,
                context.getResources().getString(R.string.confirm_delete_insurance),
                true,
                new DialogHelper.ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 0) {
                            LogUtils.error("tag", "取消删除");
                        } else {
                            deleteItem();
                        }
                    }
                });
    }

    /**
     * Called only after the server answers with data 0, and it receives the item that was bound.
     */
    public interface DeleteListener {
        void onDeleted(YGInsuranceItem item);
    }
}
