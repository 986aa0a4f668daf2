package sale.apps.cmb.util.alarm;
