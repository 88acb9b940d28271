/*
 * Binds balance records to list rows. getHolder gives the base adapter a fresh holder; the
 * holder's initViews looks up a row's four text views, and updateData fills them from one record,
 * formatting the date through the hosting BalanceActivity and setting the amount's sign and colour
 * from the record's type string.
 */
package co.torritro.myset.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import co.torritro.client.R;
import co.torritro.myset.activity.BalanceActivity;
import co.torritro.myset.model.BalanceRecord;

public class BalanceRecordAdapter extends AbsAdapter<BalanceRecord> {

	public BalanceRecordAdapter(Activity context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	@Override
	public ViewHolder<BalanceRecord> getHolder() {
		return new BalanceRecordViewHolder();
	}

	private class BalanceRecordViewHolder implements ViewHolder<BalanceRecord> {
		private TextView tvBalanceTitle;
		private TextView tvBalanceDesc;
		private TextView tvBalanceMoney;
		private TextView tvBalanceTime;

		@Override
		public void initViews(final View v, int position) {
			tvBalanceTitle = (TextView) v.findViewById(R.id.tvBalanceTitle);
			tvBalanceDesc = (TextView) v.findViewById(R.id.tvBalanceDesc);
			tvBalanceMoney = (TextView) v.findViewById(R.id.tvBalanceMoney);
			tvBalanceTime = (TextView) v.findViewById(R.id.tvBalanceTime);
		}

		@Override
		public void updateData(BalanceRecord balanceRecord, int position) {
			tvBalanceTitle.setText(balanceRecord.balanceTitle);
			tvBalanceDesc.setText(balanceRecord.balanceDesc.trim());
			tvBalanceMoney.setText("+" + balanceRecord.balanceMoney);
			// The adapter's context is cast to BalanceActivity, so using this adapter from any
			// other activity throws ClassCastException on the first row that is bound.
			tvBalanceTime.setText(((BalanceActivity) context).FormatTime(
					balanceRecord.balanceTime, "yyyy-MM-dd"));

			// Type -1, and a missing or non-numeric type, match no case here.
			switch (balanceRecord.type) {
			case "3":
				tvBalanceMoney.setTextColor(context.getResources().getColor(
						R.color.get_money));
				break;
			case "2":
				tvBalanceMoney.setTextColor(context.getResources().getColor(
						R.color.get_cash));
				// Type "2" overwrites the "+" text set above, so an amount of 150 shows as "-150".
				// Type "3" keeps "+150" and changes only the colour.
				tvBalanceMoney.setText("-" + balanceRecord.balanceMoney);
				break;
			}
		}

		@Override
		public void doOthers(BalanceRecord balanceRecord, int position) {

		}
	}
}
