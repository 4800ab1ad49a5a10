package mil.beltavel.mcfp.chilldrills
