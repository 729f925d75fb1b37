/*
 * Supplies a fixed starting list of six paid taxi entries, each a name, phone number and active
 * flag, with the first four marked active. A new list is built on every call.
 */
package ru.dorberio.allosetia.mainMenuRubrics.taxiRubric;

import java.util.ArrayList;

public class InitialPaidTaxi {

	public static ArrayList<InitialPaidTaxiData> getInitialPaidTaxi() {
		ArrayList<InitialPaidTaxiData> list = new ArrayList<>();
		list.add(new InitialPaidTaxiData("Автопарк АЛЬФА", "555001", true));
		list.add(new InitialPaidTaxiData("Автопарк БЕТА", "555002", true));
		list.add(new InitialPaidTaxiData("Автопарк ГАММА", "555003", true));
		list.add(new InitialPaidTaxiData("Автопарк ДЕЛЬТА", "555004", true));
		list.add(new InitialPaidTaxiData("Автопарк ЭПСИЛОН", "555005", false));
		list.add(new InitialPaidTaxiData("Автопарк ДЗЕТА", "555006", false));
		return list;
	}

	/**
	 * Plain holder with public mutable fields.
	 */
	public static class InitialPaidTaxiData {
		public String name;
		public String phoneNumber;
		public boolean active;

		public InitialPaidTaxiData(String name, String phoneNumber, boolean active) {
			this.name = name;
			this.phoneNumber = phoneNumber;
			this.active = active;
		}
	}
}
